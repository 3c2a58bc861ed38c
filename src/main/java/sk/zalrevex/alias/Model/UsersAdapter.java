/*
 * Feeds a list of UserModel users to an Android list view as user_icon rows showing id, nick,
 * gender and points, with a background border picked by gender. getView inflates a row and caches
 * its children in a ViewHolder tag only when no recycled view is passed, then refills all four
 * texts and the background on every call. getViewTypeCount and getItemViewType give each position
 * its own view type, so recycled rows return only to the position that built them.
 */
package sk.zalrevex.alias.Model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import sk.zalrevex.alias.R;

public class UsersAdapter extends BaseAdapter {
    private ArrayList<UserModel> usersList;
    private Context context;

    public UsersAdapter(Context context, ArrayList<UserModel> usersList) {
        this.context = context;
        this.usersList = usersList;
    }

    /**
     * While rows exist the count equals the number of rows; an empty list uses the base class's
     * count.
     */
    @Override
    public int getViewTypeCount() {
        if (getCount() > 0) {
            return getCount();
        }
        return super.getViewTypeCount();

    }

    @Override
    public int getCount() {
        return usersList.size();
    }
    @Override
    public Object getItem(int pos) {
        return usersList.get(pos);
    }
    @Override
    public long getItemId(int pos) {
        // The position doubles as the item id, so an id follows the row's place in the list, not
        // the user.
        return pos;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        if (convertView==null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.user_icon, null, true);

            holder.id = convertView.findViewById(R.id.id);
            holder.nick = convertView.findViewById(R.id.nick);
            holder.points = convertView.findViewById(R.id.points_icon);
            holder.gender = convertView.findViewById(R.id.gender);
            holder.user_icon = convertView.findViewById(R.id.user_icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.id.setText(String.valueOf(usersList.get(position).getId()));
        holder.nick.setText(usersList.get(position).getName());
        holder.gender.setText(String.valueOf(usersList.get(position).getGender()));
        holder.points.setText(String.valueOf(usersList.get(position).getPoints()));
        // Gender 1 gets the button_border_man background and any other value button_border_woman,
        // set on every call so a recycled row does not keep another user's border.
        if (usersList.get(position).getGender() == 1) {
            holder.user_icon.setBackground(ContextCompat.getDrawable(context, R.drawable.button_border_man));
        } else {
            holder.user_icon.setBackground(ContextCompat.getDrawable(context, R.drawable.button_border_woman));
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position)
    {
        return position;
    }

    private static class ViewHolder {
        TextView id, nick, points, gender;
        protected TableLayout user_icon;
    }
}
