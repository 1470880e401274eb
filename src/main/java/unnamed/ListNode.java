package unnamed;

class ListNode {
    ListNode next;
    int index;

    Object data;
}
