package algorithm;

/**
 * Background thread that sets the algorithm's interrupt flag once more than length milliseconds
 * have passed. Time is counted only in steps of m_rate, so the interrupt can come up to m_rate ms
 * late.
 */
public class AlgorithmTimer extends Thread
{
	//Length of time to sleep before checking.
	protected int m_rate = 500;
	
	private int m_length;
	private int m_elapsed;
	
	private boolean m_run;
	private InterruptableAlgorithm m_ia;
	
	/**
	 * Construct a timer to interrupt an algorithm that takes longer than the specified amount of time.
	 * @param length in millseconds
	 * @param ia the algorithm to interrupt.
	 */
	public AlgorithmTimer( int length, InterruptableAlgorithm ia ) 
	{
		m_length = length;
		m_elapsed = 0;
		m_run = true;
		m_ia = ia;
	}

	/**
	 * Reset the timer so it doesn't interrupt anymore.
	 */
	synchronized public void reset()
	{
		m_elapsed = 0;
		m_run = false;
	}
	
	@Override
	public void run() 
	{
		while( m_run ) 
		{
			try
			{
				Thread.sleep( m_rate );
			}
			catch ( InterruptedException ioe )
			{
				// An interrupted sleep does not count toward the elapsed time.
				continue;
			}
			
			synchronized( this ) 
			{
				m_elapsed += m_rate;
				if ( m_run && m_elapsed > m_length ) 
				{
					m_ia.setInterrupt(true);
					break;
				}
			}
			
		}
	}

}
