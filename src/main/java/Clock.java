/*
 * The hours that a clock battle can be played at (setting 10); the best score of each is kept in
 * HG.stats at the hour's index.
 */
public final class Clock
{
	public static final String[] hours = {"6", "7", "8", "9", "10", "11", "12"};
}
