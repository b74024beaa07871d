package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenravia.aoelite.R;
import com.zenravia.aoelite.ui.Bl;

import java.util.List;

import models.BlockedUser;

/** One row per blocked name; its button removes the name through the screen. */
public class BlockedUsersAdapter extends RecyclerView.Adapter<BlockedUsersAdapter.ViewHolder> {
  private final Bl activity;
  private final List<BlockedUser> blockedUsers;

  public BlockedUsersAdapter(Bl activity, List<BlockedUser> blockedUsers) {
    this.activity = activity;
    this.blockedUsers = blockedUsers;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new ViewHolder(
        LayoutInflater.from(parent.getContext()).inflate(R.layout.blocked_user_item, parent, false));
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    final BlockedUser user = blockedUsers.get(position);
    holder.name.setText(user.getName());
    holder.remove.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            activity.updateBlockedUser(user.getName(), false);
          }
        });
  }

  @Override
  public int getItemCount() {
    return blockedUsers.size();
  }

  public static class ViewHolder extends RecyclerView.ViewHolder {
    final TextView name;
    final Button remove;

    ViewHolder(View itemView) {
      super(itemView);
      name = itemView.findViewById(R.id.blocked_name);
      remove = itemView.findViewById(R.id.blocked_remove);
    }
  }
}
