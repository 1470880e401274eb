/*
 * Singly linked list node pairing an int key with an object value.
 */
package unnamed;

class ListNode {
    ListNode next;
    int key;

    Object value;
}
