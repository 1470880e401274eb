package unnamed;

/** Base of the drawable frames. */
public abstract class Drawable {
}
