/*
 * Lists VPN profiles in a RecyclerView, each row showing a flag, the name and a favorite star, and
 * narrows the list by name through its Filter. A row tap reports the profile to the
 * OnLocationClickListener. A star tap flips isFavorite on that profile and on the profile the
 * manager returns for the same UUID, redraws, then reports the change. The filter always searches
 * VpnProfileManager's full collection, and its results replace the contents of the list given to
 * the constructor.
 */
package com.bravetro.android.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrolio.sdk.VpnProfile;
import com.velrolio.sdk.VpnProfileManager;
import com.bravetro.android.R;
import com.bravetro.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.Collection;

public class LocationAdapter extends RecyclerView.Adapter implements Filterable {

    /**
     * Holds one row's views, looked up once when the row is inflated.
     */
    static class ProfileViewHolder extends RecyclerView.ViewHolder {
        TextView titleTextView;
        ImageView flagImageView, favoriteImageView, automaticImageView;


        ProfileViewHolder(View v) {
            super(v);

            flagImageView = v.findViewById(R.id.vpnItemFlagImageView);
            titleTextView = v.findViewById(R.id.vpnItemTitleTextView);
            favoriteImageView = v.findViewById(R.id.favoriteImageView);
            automaticImageView = v.findViewById(R.id.automaticImageView);
        }
    }

    /**
     * The list the constructor received; filtering clears and refills it in place, so the caller's
     * list changes too.
     */
    private ArrayList<VpnProfile> profiles;
    private Context context;

    private OnLocationClickListener listener;
    private ImageLoader imageLoader;

    public interface OnLocationClickListener {
        void onProfileSelected(VpnProfile profile);

        void onFavoriteChanged(String uuid, boolean isFavorite);
    }

    public LocationAdapter(Context context, ArrayList<VpnProfile> profileList, OnLocationClickListener listener) {
        super();
        this.profiles = profileList;
        this.context = context;
        this.listener = listener;
        imageLoader = new ImageLoader(context);
    }

    /**
     * Fills a row: the flag when a URL is set, the name rendered from HTML, and a yellow or gray
     * star by isFavorite.
     */
    public void bindProfile(ProfileViewHolder holder, int position) {
        VpnProfile profile = profiles.get(position);
        if (profile.mFlagImageUrl != null) {
            imageLoader.display(profile.mFlagImageUrl, holder.flagImageView);
        }
        holder.titleTextView.setText(Html.fromHtml(profile.getName()));

        if (profile.isFavorite) {
            holder.favoriteImageView.setImageResource(R.drawable.icons_fav_yellow);
        } else {
            holder.favoriteImageView.setImageResource(R.drawable.icons_fav_gray);
        }

        // Both listeners are set on every bind, and the row listener captures the position as it
        // is at bind time.
        holder.favoriteImageView.setOnClickListener(view -> toggleFavorite(profile, view));
        holder.itemView.setOnClickListener(view -> onProfileClicked(position, view));
    }

    private void toggleFavorite(VpnProfile profile, View view) {
        // Both profiles are flipped so a later filter, which reads from the manager, keeps the new
        // state.
        profile.isFavorite = !profile.isFavorite;
        VpnProfileManager.getInstance(context).getProfile(profile.getUUID()).isFavorite = profile.isFavorite;
        // Redraws every row so the star updates.
        notifyDataSetChanged();

        if (listener != null) {
            listener.onFavoriteChanged(profile.getUUID(), profile.isFavorite);
        }
    }

    private void onProfileClicked(int position, View view) {
        if (listener != null) {
            listener.onProfileSelected(profiles.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type; every row is a profile row.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createProfileViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindProfile((ProfileViewHolder) holder, position);
    }

    public ProfileViewHolder createProfileViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vpn_list_item, parent, false);
        return new ProfileViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return profiles.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                profiles.clear();
                profiles.addAll((ArrayList<VpnProfile>) filterResults.values);
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();

                ArrayList<VpnProfile> filteredList = new ArrayList<>();
                // The manager's full collection is searched, not the current list, so a wider
                // query after a narrower one still finds the profiles the first one removed.
                Collection<VpnProfile> profiles = VpnProfileManager.getInstance(context).getProfiles();
                String query = charSequence.toString().trim().toLowerCase();
                if (query.length() == 0) {
                    filteredList.addAll(profiles);
                } else {
                    for (VpnProfile profile : profiles) {
                        if (profile.getName().toLowerCase().contains(query)) {
                            filteredList.add(profile);
                        }
                    }
                }

                results.count = filteredList.size();
                results.values = filteredList;

                return results;
            }
        };
    }

}
