// Stand-in for RecyclerView's AdapterHelper.UpdateOp: one adapter change (1 add, 2 remove, 4 update, 8 move).
package support;

public final class AdapterOp {
    public final int cmd;
    public final int positionStart;
    public final int itemCount;

    public AdapterOp(int cmd, int positionStart, int itemCount) {
        this.cmd = cmd;
        this.positionStart = positionStart;
        this.itemCount = itemCount;
    }
}
