package unnamed;

/**
 * Hash table mapping integer keys to objects, using chained buckets.
 */
public class IntMap
{
    private ListNode[] buckets = new ListNode[16];

    /** @return The value associated with the given key, or null if not found. */
    public Object get(int key)
    {
        // Clearing the sign bit keeps the bucket index non-negative; e.g. key -1 lands in bucket
        // 2147483647 % 16 = 15.
        ListNode head = this.buckets[(key & Integer.MAX_VALUE) % this.buckets.length];

        for (ListNode node = head; node != null; node = node.next)
            if (node.key == key)
                return node.value;

        return null;
    }
}
