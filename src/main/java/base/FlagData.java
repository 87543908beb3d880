package base;

//attaches plain old data to an integer flag
class FlagData<T>
{
	/**
	 * From GeomUtil.getIntersection this holds OR-ed result bits, and data may be null.
	 */
	public int flag;
	public T data;

	public FlagData(int f, T d)
	{
		this.flag = f;
		this.data = d;
	}
}
