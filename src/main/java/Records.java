/*
 * The achievements that HG.unlockAchievement records, one bit an id, and the rank they give on the
 * records screen: category c holds ids 10 + 3c, 11 + 3c and 12 + 3c, ranks 1 to 3.
 */
public final class Records
{
	public int unlocked = 0;

	//The highest rank won in the category, 0 for none
	public final int getRank(int category)
	{
		for(int rank = 3; rank > 0; rank--)
		{
			if((unlocked & (1 << (9 + category * 3 + rank))) != 0)
			{
				return rank;
			}
		}
		return 0;
	}
}
