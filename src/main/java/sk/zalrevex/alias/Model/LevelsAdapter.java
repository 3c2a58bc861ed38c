/*
 * Feeds a list of LevelModel rows to an Android list view, one level_icon layout per row. getView
 * inflates a row only when no recycled view is given, caches its child views in a ViewHolder
 * stored as the view tag, and then fills the id, name, finished mark and the two counts from the
 * level at that position. The adapter reads the caller's list directly, so its size and items come
 * from that list at each call.
 */
package sk.zalrevex.alias.Model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import sk.zalrevex.alias.R;

public class LevelsAdapter extends BaseAdapter {

    private ArrayList<LevelModel> levelList;
    private Context context;

    public LevelsAdapter(Context context, ArrayList<LevelModel> levelList) {
        this.context = context;
        this.levelList = levelList;
    }

    /**
     * All rows share one view type, since the list reads the type count only when the adapter is
     * set and rows may be added later. A recycled row can come back for any position, so getView
     * sets the name color and the count layouts' visibility each time.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return levelList.size();
    }

    @Override
    public Object getItem(int pos) {
        return levelList.get(pos);
    }
    @Override
    public long getItemId(int pos)
    {
        // The position doubles as the row id, so a row's id changes when items before it are added
        // or removed.
        return pos;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        LevelsAdapter.ViewHolder holder;

        // A new row is inflated and its children looked up once; a recycled row reuses the holder
        // saved in its tag, so findViewById is not repeated while scrolling.
        if(convertView==null) {
            holder = new LevelsAdapter.ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.level_icon, null, true);

            holder.id = convertView.findViewById(R.id.id);
            holder.name = convertView.findViewById(R.id.name);
            holder.finished = convertView.findViewById(R.id.finished);
            holder.men_questions_count = convertView.findViewById(R.id.men_questions_count);
            holder.women_questions_count = convertView.findViewById(R.id.women_questions_count);
            holder.lin1 = convertView.findViewById(R.id.lin1);
            holder.lin2 = convertView.findViewById(R.id.lin2);
            convertView.setTag(holder);
        } else {
            holder = (LevelsAdapter.ViewHolder) convertView.getTag();
        }

        holder.id.setText(String.valueOf(levelList.get(position).getId()));
        holder.name.setText(levelList.get(position).getName());
        if (levelList.get(position).isFinished()) {
            holder.name.setTextColor(ContextCompat.getColor(context, R.color.colorNavajo));
            holder.finished.setImageResource(R.drawable.ok_y);
        } else {
            // Resource id 0 clears the finished image, which a recycled row may still carry from a
            // finished level.
            holder.finished.setImageResource(0);
            holder.name.setTextColor(ContextCompat.getColor(context, R.color.colorTextLight));
        }
        // Both count layouts are hidden only when both counts are 0; if either is nonzero both
        // show, so a level with counts 3 and 0 displays 3 and 0.
        if (levelList.get(position).getMq_count() == 0 && levelList.get(position).getWq_count() == 0) {
            hide(holder.lin1, true);
            hide(holder.lin2, true);
        } else {
            hide(holder.lin1, false);
            hide(holder.lin2, false);
            holder.men_questions_count.setText("" + levelList.get(position).getMq_count());
            holder.women_questions_count.setText("" + levelList.get(position).getWq_count());
        }

        return convertView;
    }

    /**
     * INVISIBLE, not GONE, keeps the hidden layout's space, so rows with and without counts keep
     * the same layout.
     */
    private void hide(LinearLayout linearLayout, boolean toHide) {
        linearLayout.setVisibility(toHide ? View.INVISIBLE : View.VISIBLE);
    }

    private static class ViewHolder {
        TextView id, name, men_questions_count, women_questions_count;
        LinearLayout lin1, lin2;
        protected ImageView finished;
    }
}
