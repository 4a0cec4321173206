/**
 * Holds the numeric constants and a single shared StringTable for every class that implements this
 * interface; Motorbike reads STATE_IDLE, BASELINE_Y and COLOR_CYAN from it directly. Interface
 * fields are implicitly public, static and final, so each value is fixed when the code is
 * compiled, and SHARED_INSTANCE is created once when the interface is initialized.
 */
interface GameConstants {
	static final StringTable SHARED_INSTANCE = new StringTable();
	public final static int SPEED_LIMIT_A = 101;
	public final static int OFFSET_MIN = 50;
	public final static int BASELINE_Y = 70;
	public final static int HORIZON_Y = 80;
	public final static int WHEEL_RADIUS = 170;
	public final static int TRACK_STEP = 2;
	public final static int COLOR_SKY = 0xaadfff;
	public final static int COLOR_ICE = 0x7fdfff;
	public final static int COLOR_CYAN = 0x0080ff;
	public final static int ROW_HEIGHT = 10;
	public final static int COLOR_RED = 0xff4040;
	public final static int EVENT_START = 1001;
	public final static int EVENT_FINISH = 1002;
	public final static int MODE_ARCADE = 0;
	public final static int MODE_TIME_TRIAL = 1;
	public final static int MODE_GRAND_PRIX = 2;
	public final static int TRACK_WIDTH = 270;
	public final static int TRACK_LENGTH = 450;
	public final static int MAX_DISTANCE = 800;
	public final static int STATE_IDLE = 0;
	public final static int MARGIN = 10;
	public final static int DIR_NONE = 0;
	public final static int DIR_LEFT = 1;
	public final static int DIR_RIGHT = 2;
	public final static int DIR_DOWN = 3;
	public static final int NONE_INDEX = -1;
	public final static int LEVEL_COUNT = 5;
	public final static int BIKE_COUNT = 3;
	public final static int SPEED_STEP = 10;
	public final static int LANE_COUNT = 3;
}
