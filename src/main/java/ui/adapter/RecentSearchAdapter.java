/*
 * Shows recent searches as list rows of from city, to city and travel date, reusing row views
 * through a holder stored in each view's tag. getView fills a row, turns a dd-MM-yyyy date into a
 * form with the weekday and short month, and sets a click handler. That handler opens
 * SelectJourneyActivity with the whole search item as the "data" extra.
 */
package ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnofen.shrisairambus.R;
import com.galnofen.shrisairambus.activity.SelectJourneyActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import model.RecentSearch;
import util.ActivityTransitions;

public class RecentSearchAdapter extends BaseAdapter {
    List<RecentSearch> items;
    Context context;

    public RecentSearchAdapter(List<RecentSearch> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final RecentSearchHolder holder;
        // A row is inflated and its views looked up only when no recycled view is given; later
        // calls read the same views back from the tag.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.list_recentsearch, viewGroup, false);
            holder = new RecentSearchHolder();

            holder.fromCityText = convertView.findViewById(R.id.tv_fromcity);
            holder.toCityText = convertView.findViewById(R.id.tv_tocity);
            holder.dateText = convertView.findViewById(R.id.tv_date);

            convertView.setTag(holder);
        } else {
            holder = (RecentSearchHolder) convertView.getTag();
        }
        final RecentSearch search = items.get(i);
        // A recycled row is cleared first, so an empty, null or unparseable field shows nothing
        // rather than a previous item's city or date.
        holder.fromCityText.setText("");
        holder.toCityText.setText("");
        holder.dateText.setText("");
        if (search.fromCity != null && search.fromCity.length() > 0) {
            holder.fromCityText.setText(search.fromCity);
        }
        if (search.toCity != null && search.toCity.length() > 0) {
            holder.toCityText.setText(search.toCity);
        }
        if (search.date != null && search.date.length() > 0) {
            // The input must match dd-MM-yyyy. The output pattern gives a short weekday, a short
            // month, a two-digit day, then a space before the comma and the year, with names in
            // the device's default locale.
            SimpleDateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            try {
                // SimpleDateFormat is lenient by default, so an out-of-range day such as 32 rolls
                // over into the next month. Only text that doesn't fit the pattern throws
                // ParseException, which leaves the date blank.
                Date date = originalFormat.parse(search.date);
                SimpleDateFormat desiredFormat = new SimpleDateFormat("EEE MMM dd ,yyyy", Locale.getDefault());
                String formattedDate = desiredFormat.format(date);
                holder.dateText.setText(formattedDate);
            } catch (ParseException pe) {
                pe.printStackTrace();
            }
        }
        // The listener is replaced on every call, so a recycled view opens the search it shows
        // now, not the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SelectJourneyActivity.class);
                // NEW_TASK lets startActivity work when the context is not an Activity. CLEAR_TOP
                // removes the screens above an existing SelectJourneyActivity instead of stacking
                // a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("data", search);
                context.startActivity(intent);
                try {
                    ActivityTransitions.applyTransition(context);
                } catch (Exception ex) {
                }

            }
        });
        return convertView;
    }

    /**
     * Holds a row's three text views so a recycled row skips the findViewById lookups.
     */
    private static class RecentSearchHolder {
        private TextView fromCityText, toCityText, dateText;
    }
}
