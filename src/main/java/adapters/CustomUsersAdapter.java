package adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenravia.aoelite.R;
import com.zenravia.aoelite.ui.Ac;
import com.zenravia.aoelite.ui.As;
import com.zenravia.aoelite.ui.Bu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import applist.ItemMoveCallback;
import applist.PrefsHelper;
import applist.ViewHolderBinder;
import models.CustomUser;

/**
 * The rows of Ac (installed apps: name, colour, drag handle; filterable, the order is saved as
 * "<pkg>_priority") and of Bu (custom contacts, customUsers true: name, colour, remove). A row
 * opens its lighting settings (As); its colour opens the host's colour picker.
 */
public class CustomUsersAdapter extends RecyclerView.Adapter<CustomUsersAdapter.ViewHolder>
        implements Filterable, ItemMoveCallback.ItemTouchHelperContract {

    public final Context context;
    public final List<CustomUser> users;
    public List<CustomUser> shown;
    public final boolean customUsers;
    public final ViewHolderBinder binder;
    public final PrefsHelper.PrefsReader prefs;

    public CustomUsersAdapter(Context context, List<CustomUser> users, boolean customUsers, ViewHolderBinder binder) {
        this.context = context;
        this.users = users;
        this.shown = users;
        this.customUsers = customUsers;
        this.binder = binder;
        this.prefs = PrefsHelper.getPrefs(context);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final View color;
        public final View handle;
        public final Button remove;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.custom_user_name);
            color = itemView.findViewById(R.id.custom_user_color);
            handle = itemView.findViewById(R.id.custom_user_handle);
            remove = itemView.findViewById(R.id.custom_user_remove);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_user_item, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final CustomUser user = shown.get(position);
        holder.name.setText(user.name);
        holder.itemView.setAlpha(user.enabled ? 1f : 0.5f);

        final int color = prefs.getInt(user.key + "1", Color.parseColor(prefs.getString("color1", "#42a5f5")));
        holder.color.setBackgroundColor(color);
        holder.color.setOnClickListener(v -> {
            if (customUsers) {
                ((Bu) context).showColorPicker(user.key, holder.getAdapterPosition(), color);
            } else {
                ((Ac) context).showColorPicker(user.key, holder.getAdapterPosition(), color);
            }
        });

        holder.remove.setVisibility(customUsers ? View.VISIBLE : View.GONE);
        holder.remove.setOnClickListener(v -> ((Bu) context).updateCustomUser(user.key, false));

        holder.handle.setVisibility(binder == null ? View.GONE : View.VISIBLE);
        holder.handle.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                binder.onStartDrag(holder);
            }
            return false;
        });

        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, As.class);
            intent.putExtra("pkg", user.key);
            intent.putExtra("name", user.name);
            if (customUsers) {
                intent.putExtra("customUsers", true);
            }
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        CustomUser moved = shown.get(fromPosition);
        CustomUser other = shown.get(toPosition);
        Collections.swap(users, users.indexOf(moved), users.indexOf(other));
        if (shown != users) {
            Collections.swap(shown, fromPosition, toPosition);
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onRowClear(RecyclerView.ViewHolder viewHolder) {
        PrefsHelper.PrefsEditor editor = prefs.edit();
        for (int i = 0; i < users.size(); i++) {
            editor.putInt(users.get(i).key + "_priority", i);
        }
        editor.apply();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                List<CustomUser> found = users;
                if (query != null && query.length() > 0) {
                    String text = query.toString().toLowerCase(Locale.getDefault());
                    found = new ArrayList<>();
                    for (CustomUser user : new ArrayList<>(users)) {
                        if (user.name.toLowerCase(Locale.getDefault()).contains(text)) {
                            found.add(user);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence query, FilterResults results) {
                shown = (List<CustomUser>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
