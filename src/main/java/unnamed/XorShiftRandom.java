package unnamed;

import java.util.Random;

/**
 * Pseudo-random number generator based on the xorshift algorithm.
 * Extends {@link java.util.Random} but implements its own state and logic.
 */
public class XorShiftRandom extends Random
{

    /** Internal state of the PRNG. */
    private long seed;

    /** Constructs an instance seeded with the system time. */
    public XorShiftRandom()
    {
        // Overwrites any seed set while the Random superclass was being constructed.
        this.setSeed(System.currentTimeMillis());
    }

    /** Constructs an instance using a user-provided seed. */
    public XorShiftRandom(long seed)
    {
        this.setSeed(seed);
    }

    /**
     * Produces a pseudo-random int with the specified number of random bits.
     *
     * @param numberOfBits Number of bits (1 to 32).
     * @return A pseudo-random integer with the requested bit length.
     */
    protected int next(int numberOfBits)
    {
        // Safety/sanity check.
        if (numberOfBits <= 0) {
            throw new IllegalArgumentException("FastRandom.nextInt() numberOfBits must be positive");
        }

        // Keeps the low numberOfBits of a fresh 64-bit value; e.g. 3 masks with 7. With 32, the
        // cast yields the full int, sign bit included.
        long x = nextLong();

        return (int)(x & ((1L << numberOfBits) - 1L));
    }

    /** Returns the next pseudo-random int. */
    @Override
    public int nextInt()
    {
        return (int) nextLong();
    }

    /** Returns the next pseudo-random long. */
    public long nextLong()
    {
        // The shifts 21, 35 and 4 make one step. A seed of 0 stays 0, since every shift and xor of
        // 0 is 0.
        long x = seed;
        x ^= (x << 21);
        x ^= (x >>> 35);
        x ^= (x << 4);
        seed = x;
        return seed;
    }

    /** Seeds the PRNG. */
    @Override
    public void setSeed(long seed)
    {
        this.seed = seed;
    }

    /** Returns a pseudo-random int in range [0, n). */
    @Override
    public int nextInt(int n)
    {
        // The remainder lies strictly between -n and n, so abs gives 0 to n - 1. n must be
        // positive; 0 throws ArithmeticException.
        return java.lang.Math.abs(nextInt() % n);
    }

    /** Returns a pseudo-random double in range [0.0, 1.0). */
    @Override
    public double nextDouble()
    {
        // 26 + 27 bits form a 53-bit integer, and dividing by 2^53 gives a double below 1.0.
        long l = ((long)(next(26)) << 27) + next(27);
        return l / (double)(1L << 53);
    }

    /** Returns a pseudo-random float in range [0.0f, 1.0f). */
    @Override
    public float nextFloat()
    {
        int i = next(24);
        // 24 bits divided by 2^24 give a float below 1.0.
        return i / ((float)(1 << 24));
    }
}
