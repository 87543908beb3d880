package base;

// how should we color the drawn curves / pattern?
enum ColoringMethod
{
	/**
	 * Declaration order fixes each constant's ordinal value.
	 */
	RULE_BASED,
	ORIENTATION_BASED,
	TEXTURE_BASED;
}
