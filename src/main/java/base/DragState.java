package base;

//keep track of whether a drag is a) possible; b) in progress; or c) not going on at all
enum DragState
{
	/**
	 * DRAG_POSSIBLE is case a, DRAGGING case b, OFF case c.
	 */
	DRAG_POSSIBLE,
	DRAGGING,
	OFF;
}
