/*
 * Stand-in for pokercc's ExpandableRecyclerView library (pokercc.android.expandablerecyclerview),
 * which no registry here serves. Own code with the library's public member names:
 * getGroupCount, getChildCount, onCreateGroupViewHolder, onCreateChildViewHolder,
 * onBindGroupViewHolder, onBindChildViewHolder, onGroupViewHolderExpandChange (abstract), and
 * isExpand, expandGroup, collapseGroup, expandAllGroup, collapseAllGroup, getGroupPosition.
 *
 * The rows are the groups, each followed by its child rows only while it is expanded (so a row's
 * position is not a fixed function of its group: getGroupPosition maps a row's holder to its
 * group). A tap on a group row expands or collapses it: its child rows are inserted or removed and
 * onGroupViewHolderExpandChange is called for the group row. expandAllGroup/collapseAllGroup rebind
 * every row (onBindGroupViewHolder gets the new state). Groups start collapsed. Works on any
 * RecyclerView (ExpandableRecyclerView included).
 */
package pokercc.android.expandablerecyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ExpandableAdapter<VH extends ExpandableAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static final int TYPE_GROUP = 0;
    private static final int TYPE_CHILD = 1;
    private static final long ANIM_DURATION = 300L;

    private final Set<Integer> expanded = new HashSet<>();
    private RecyclerView recyclerView;

    public abstract int getGroupCount();

    public abstract int getChildCount(int groupPosition);

    public abstract VH onCreateGroupViewHolder(ViewGroup viewGroup, int viewType);

    public abstract VH onCreateChildViewHolder(ViewGroup viewGroup, int viewType);

    public abstract void onBindGroupViewHolder(VH holder, int groupPosition, boolean expand, List<Object> payloads);

    public abstract void onBindChildViewHolder(VH holder, int groupPosition, int childPosition, List<Object> payloads);

    public abstract void onGroupViewHolderExpandChange(VH holder, int groupPosition, long animDuration, boolean expand);

    public boolean isExpand(int groupPosition) {
        return expanded.contains(groupPosition);
    }

    public void expandGroup(int groupPosition, boolean anim) {
        setExpand(groupPosition, true, anim);
    }

    public void collapseGroup(int groupPosition, boolean anim) {
        setExpand(groupPosition, false, anim);
    }

    public void expandAllGroup() {
        for (int g = 0; g < getGroupCount(); g++) {
            expanded.add(g);
        }
        notifyDataSetChanged();
    }

    public void collapseAllGroup() {
        expanded.clear();
        notifyDataSetChanged();
    }

    /** The group of a row's holder (the group itself for a group row), by the row shown. */
    public int getGroupPosition(RecyclerView.ViewHolder holder) {
        return locate(holder.getLayoutPosition())[0];
    }

    @Override
    public final int getItemCount() {
        int count = 0;
        for (int g = 0; g < getGroupCount(); g++) {
            count += 1 + (isExpand(g) ? getChildCount(g) : 0);
        }
        return count;
    }

    @Override
    public final int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_GROUP ? onCreateGroupViewHolder(parent, viewType) : onCreateChildViewHolder(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public final void onBindViewHolder(final VH holder, int position, List<Object> payloads) {
        int[] at = locate(position);
        int group = at[0];
        if (at[1] < 0) {
            holder.itemView.setOnClickListener(v -> {
                int p = holder.getBindingAdapterPosition();
                if (p != RecyclerView.NO_POSITION) {
                    int g = locate(p)[0];
                    setExpand(g, !isExpand(g), true);
                }
            });
            onBindGroupViewHolder(holder, group, isExpand(group), payloads);
            return;
        }
        onBindChildViewHolder(holder, group, at[1], payloads);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @SuppressWarnings("unchecked")
    private void setExpand(int groupPosition, boolean expand, boolean anim) {
        if (isExpand(groupPosition) == expand) {
            return;
        }
        int position = 0;
        for (int g = 0; g < groupPosition; g++) {
            position += 1 + (isExpand(g) ? getChildCount(g) : 0);
        }
        if (expand) {
            expanded.add(groupPosition);
            notifyItemRangeInserted(position + 1, getChildCount(groupPosition));
        } else {
            expanded.remove(groupPosition);
            notifyItemRangeRemoved(position + 1, getChildCount(groupPosition));
        }
        RecyclerView.ViewHolder holder = recyclerView != null ? recyclerView.findViewHolderForAdapterPosition(position) : null;
        if (holder != null) {
            onGroupViewHolderExpandChange((VH) holder, groupPosition, anim ? ANIM_DURATION : 0, expand);
        }
    }

    /** {group, child} of an adapter position; child is -1 for the group row itself. */
    private int[] locate(int position) {
        for (int g = 0; g < getGroupCount(); g++) {
            if (position == 0) {
                return new int[]{g, -1};
            }
            int children = isExpand(g) ? getChildCount(g) : 0;
            if (position <= children) {
                return new int[]{g, position - 1};
            }
            position -= children + 1;
        }
        throw new IndexOutOfBoundsException("no row at this position");
    }
}
