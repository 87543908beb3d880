package base;

// describes current tool
enum EditTool
{
	/**
	 * Reordering these constants changes their ordinal values.
	 */
	NONE,
	POLYGON_CREATOR,
	ROTATE,
	SCALE,
	TRANSLATE;
}
