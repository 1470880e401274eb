/*
 * Holds a name and a points value; reset returns them to "" and 0.
 */
package unnamed;

public class RecordEntry
{
    public String name = "";                      ///< Player name.
    public long points;                           ///< Player score.

    public void reset()
    {
        name = "";
        points = 0;
    }
}
