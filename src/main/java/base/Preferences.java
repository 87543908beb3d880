package base;

//class storing values that can be favorably changed between different runs.
class Preferences
{
	/**
	 * Non-final statics: a change applies to every reader for the rest of the run.
	 */
	static double SNAP_ANGULAR = 1.0;
	//defined in range [0, 1]. 0 means no snap, 1 means full snap. 0.5 would mean half the difference
	static double SNAP_SCALE_FACTOR = 0.25;
	static double SNAP_TRANSLATE = 0.1;
	static String TEXTURE_DIRECTORY = "img";
}
