/*
 * Mutable rectangle with public integer fields; set assigns all four at once, while the
 * constructor and reset both return every field to zero.
 */
package unnamed;

public class Rect
{

    public int x;
    public int y;
    public int width;
    public int height;

    public Rect()
    {
        x = 0;
        y = 0;
        width = 0;
        height = 0;
    }

    public void set(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

  

    public void reset()
    {
        x = 0;
        y = 0;
        width = 0;
        height = 0;
    }
}
