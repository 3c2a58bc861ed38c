/*
 * Feeds a ranking list of UserModel players to an Android list view, one player_icon row each,
 * showing order id, nick, gender, country, points with a derived level, an average and a formatted
 * update time. getView inflates a row and caches its child views in a ViewHolder on first use,
 * then fills the fields from the player at that position. Each position is reported as its own
 * view type, so the list view hands getView only a recycled row built for that same position.
 */
package sk.zalrevex.alias.Model;

import Utils.GlobalVars;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import sk.zalrevex.alias.R;

public class PlayersAdapter extends BaseAdapter {
    private ArrayList<UserModel> usersList;
    private Context context;
    /**
     * Shared by every row; the 0.000 pattern prints three decimals, so 3.5 shows as 3.500.
     */
    private static DecimalFormat precision = new DecimalFormat("0.000");

    public PlayersAdapter(Context context, ArrayList<UserModel> usersList) {
        this.context = context;
        this.usersList = usersList;
    }

    /**
     * One view type per row while the list has rows; an empty list falls back to the base class's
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
    public Object getItem(int position) {
        return usersList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.player_icon, null, true);

            holder.id = convertView.findViewById(R.id.order);
            holder.nick = convertView.findViewById(R.id.nick);
            holder.points = convertView.findViewById(R.id.points_icon);
            holder.average = convertView.findViewById(R.id.average);
            holder.gender = convertView.findViewById(R.id.gender);
            holder.country = convertView.findViewById(R.id.country);
            holder.updated = convertView.findViewById(R.id.update);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        int level;

        holder.id.setText(usersList.get(position).getId() + ".");
        holder.nick.setText(usersList.get(position).getName());
        holder.gender.setText(String.valueOf(usersList.get(position).getGender()));
        // Gender 1 colors the nick blue; any other value, including 0, colors it red.
        if (usersList.get(position).getGender() == 1) {
            holder.nick.setTextColor(Color.BLUE);
        } else {
            holder.nick.setTextColor(Color.RED);
        }
        holder.country.setText(String.valueOf(usersList.get(position).getCountry()));

        // Integer division gives one level per 20 passed questions, starting at 1: 45 passed gives
        // 1 + 2 = 3.
        level = 1 + usersList.get(position).getPassed() / 20;
        holder.points.setText(String.valueOf(usersList.get(position).getPoints()) + "\n(L " + level + ")");
        // Only the yellow case sets a color here; because each position has its own view type, a
        // recycled row comes back only to the same player.
        if (usersList.get(position).getPassed() >= GlobalVars.SINGLEPLAY_QUESTIONS) {
            holder.points.setTextColor(Color.YELLOW);
        }
        // The cast comes before the division so the fraction is kept: 7 points over 2 passed gives
        // 3.5, not 3. A player with no passed questions shows an average of 0.
        double average = usersList.get(position).getPassed() == 0 ? 0 : (double) usersList.get(position).getPoints() / usersList.get(position).getPassed();
        holder.average.setText(precision.format(average));
        // If the update string does not match the input pattern, the trace is printed and the
        // field keeps whatever text it had.
        try {
            holder.updated.setText(formatDateFromDateString("yyyy-MM-dd'T'HH:mm:ssZ", "dd-MMM\nyyyy", usersList.get(position).getUpdated()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Parses dateToFormat with the input pattern and reprints it with the output pattern, both in
     * the device's default locale; the caller's output puts day and short month name on one line
     * and the year on the next.
     */
    public static String formatDateFromDateString(String inputDateFormat, String outputDateFormat, String dateToFormat) throws ParseException {
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputDateFormat, Locale.getDefault());
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputDateFormat, Locale.getDefault());
        Date date = inputFormat.parse(dateToFormat);
        return outputFormat.format(date);
    }

    private static class ViewHolder {
        TextView id, nick, points, average, gender, country, updated;
    }
}
