/*
 * Binds a list of account profiles to participant rows for the chat properties dialog, holding
 * that dialog only through a weak reference. Each row shows an avatar, a name taken from the
 * matching device contact when one resolves, and details marking the first entry and blocked
 * users. For chats that are not group chats, taps on later rows and long presses on any row open a
 * block or unblock popup. Every tap is ignored while the dialog toolbar's overflow menu is
 * showing.
 */
package app.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.chat.AvatarLoader;
import com.fenlerel.office.chat.AvatarView;
import com.fenlerel.office.chat.ChatManager;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;

/**
 * Lists the chat participants. Position 0 is labelled as the owner, and in onClick the row at
 * adapter position 0 opens the contact picker.
 */
public final class ParticipantsAdapter
        extends RecyclerView.Adapter
{

    /**
     * Read by position in onBindViewHolder and in the context menu; RecyclerView must be notified
     * after it changes.
     */
    public List<AccountProfile> profiles;

    public RecyclerView recyclerView;
    /**
     * Weak, so the adapter does not keep the dialog reachable; get() may return null once the
     * dialog is collected.
     */
    public WeakReference<ChatPropertiesDialog> fragmentRef;
    public boolean isGroupChat;
    /**
     * Boxed from the constructor's long argument and passed on to the contact picker.
     */
    public Long groupId;

    public ParticipantsAdapter(RecyclerView recyclerView, List<AccountProfile> profiles,
                               ChatPropertiesDialog fragment, long groupId, boolean isGroupChat)
    {
        this.recyclerView = recyclerView;
        this.profiles = profiles;
        fragmentRef = new WeakReference<>(fragment);

        this.isGroupChat = isGroupChat;
        this.groupId = groupId;
    }

    public final class PersonViewHolder
            extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener
    {
        public AvatarView avatar;
        public TextView deviceOrUserName;
        public TextView userNameView;
        public TextView detailsView;

        public PersonViewHolder(View itemView)
        {
            super(itemView);

            avatar = itemView.findViewById(R.id.avatar);
            deviceOrUserName = itemView.findViewById(R.id.device_contact_name_or_user_name);
            userNameView = itemView.findViewById(R.id.user_name);
            detailsView = itemView.findViewById(R.id.details);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @SuppressLint("RestrictedApi")
        public final void showContextMenu(final Context context, View v)
        {
            // A row that has no adapter position, such as one being removed, gets no menu.
            int adapterPosition = getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION)
                return;
            // The profile is looked up by the current position when the menu opens, so it matches
            // the row that was pressed.
            final AccountProfile accountProfile = profiles.get(adapterPosition);

            // No menu is shown for a profile without an id or for the logged-in user.
            if
            (
                accountProfile.getId() == null ||
                accountProfile.getId().equals(BaseApplication.getLoginInstance().getUserId())
            )
                return;

            // Read once when the menu opens; the chosen item sends the opposite state, so a
            // blocked user is sent false and an unblocked one true.
            final boolean isBlocked = app.blocking.BlockedUsers.getInstance().isBlocked(accountProfile.getId());

            MenuBuilder menu = new MenuBuilder(context);
            // These three values go to MenuPopupHelper as its overflow-only flag, popup style
            // attribute and style resource.
            final boolean touchable = false;
            final int itemId = com.facebook.R.attr.actionOverflowMenuStyle;
            int itemStyle = 0;
            menu.setCallback(new MenuBuilder.Callback()
            {
                @Override
                public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item)
                {
                    if (item.getItemId() == R.id.block)
                    {
                        // If the dialog has been collected, the selection is reported as not
                        // handled.
                        ChatPropertiesDialog fragment = getAdapter().fragmentRef.get();
                        if (fragment != null)
                        {
                            fragment.changeBlockState(accountProfile.getName(), accountProfile.getId(),
                                                      !isBlocked);
                            return true;
                        }
                    }
                    return false;
                }

                @Override
                public void onMenuModeChange(MenuBuilder menu)
                {

                }
            });
            MenuInflater inflater = new SupportMenuInflater(context);
            inflater.inflate(R.menu.chat_properties_context_menu, menu);
            // One menu item serves both actions; for a blocked user its title becomes the unblock
            // text.
            if (isBlocked)
            {
                menu.findItem(R.id.block).setTitle(BaseApplication.get().getString(R.string.menu_unblock));
            }

            // The popup is anchored to the row's avatar, and forceShowIcon makes item icons show
            // in it.
            MenuPopupHelper popup
                    = new MenuPopupHelper(context, menu, v.findViewById(R.id.avatar), touchable, itemId, itemStyle);
            popup.setForceShowIcon(true);
            popup.show();
        }

        @Override
        public void onClick(View v)
        {
            // Row taps are ignored while the toolbar overflow menu is open.
            if (!isOverflowMenuOpen(ParticipantsAdapter.this))
            {
                // the first row is the "add people" entry
                if (getAdapterPosition() == 0)
                {
                    AppCompatActivity activity = fragmentRef.get().activity;
                    // Group and non-group chats differ only in the request code, 210 or 103, and
                    // the final flag; both pass the group id and every other member.
                    if (ParticipantsAdapter.this.isGroupChat)
                    {
                        ChatManager.pickContacts(activity,
                                      210,
                                           groupId,
                                           getOtherMembers(ParticipantsAdapter.this),
                                           true);

                    }
                    else
                    {
                        ChatManager.pickContacts(activity,
                                      103,
                                           groupId,
                                           getOtherMembers(ParticipantsAdapter.this),
                                           false);
                    }
                }
                else if (!ParticipantsAdapter.this.isGroupChat)
                    showContextMenu(recyclerView.getContext(), v);
            }
        }

        @Override
        public boolean onLongClick(View v)
        {
            // Long clicks are always consumed, even in group chats, where no menu is shown.
            if (!isGroupChat && !isOverflowMenuOpen(ParticipantsAdapter.this))
                showContextMenu(recyclerView.getContext(), v);
            return true;
        }

        /**
         * Lets the anonymous menu callback reach the enclosing adapter, since this inside the
         * callback refers to the callback.
         */
        final ParticipantsAdapter getAdapter()
        {
            return ParticipantsAdapter.this;
        }
    }

    /**
     * False whenever the dialog or its toolbar is gone.
     */
    public static boolean isOverflowMenuOpen(ParticipantsAdapter adapter)
    {
        return adapter.fragmentRef != null && adapter.fragmentRef.get() != null
                && adapter.fragmentRef.get().toolbar != null && adapter.fragmentRef.get().toolbar.isOverflowMenuShowing();
    }

    /**
     * find AccountProfiles of other members than logged in
     * @param adapter - Participants Adapter
     */
    public static HashSet<AccountProfile> getOtherMembers(ParticipantsAdapter adapter)
    {
        HashSet<AccountProfile> otherProfiles = new HashSet();
        String loggerInId = BaseApplication.getLoginInstance().getUserId();
        // Profiles with a null or empty id are skipped as well as the logged-in user; with ids a,
        // b and empty and b logged in, only the profile with id a is returned.
        for (AccountProfile ap : adapter.profiles)
        {
            if (!TextUtils.isEmpty(ap.getId()))
                if (!loggerInId.equals(ap.getId()))
                    otherProfiles.add(ap);
        }
        return otherProfiles;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Rows are reused, so both the details text and userNameView visibility are set on every
        // path below.
        PersonViewHolder phone = (PersonViewHolder) holder;
        AccountProfile ap = profiles.get(position);

        phone.avatar.setContactName(profiles.get(position).getName());
        AvatarLoader.loadAvatar(phone.avatar,
                                 profiles.get(position).getPhotoUrl());

        StringBuilder detailsBuilder = new StringBuilder();
        // Details join with a comma: a blocked first row shows the owner text, a comma, then the
        // blocked text, while an unblocked later row gets empty details.
        if (position == 0)
            detailsBuilder.append(BaseApplication.get().getString(R.string.chat_properties_info_owner));

        if (app.blocking.BlockedUsers.getInstance().isBlocked(ap.getId()))
        {
            if (detailsBuilder.length() > 0)
                detailsBuilder.append(", ");
            detailsBuilder.append(BaseApplication.get().getString(R.string.chat_properties_info_blocked));
        }
        phone.detailsView.setText(detailsBuilder);

        // When the native id resolves to a device contact name, that name is the main line and the
        // account name shows underneath; otherwise the account name is the only line.
        if (!TextUtils.isEmpty(profiles.get(position).getNativeId()))
        {
            String contactName = ContactNameResolver.getContactName(profiles.get(position).getNativeId());
            if (!TextUtils.isEmpty(contactName))
            {
                phone.deviceOrUserName.setText(contactName);
                phone.userNameView.setVisibility(View.VISIBLE);
                phone.userNameView.setText(profiles.get(position).getName());
            }
            else
            {
                phone.deviceOrUserName.setText(profiles.get(position).getName());
                phone.userNameView.setVisibility(View.GONE);
            }
        }
        else
        {
            phone.deviceOrUserName.setText(profiles.get(position).getName());
            phone.userNameView.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches row views itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_properties_person_info,
                                                                  parent,
                                                                  false);
        return new PersonViewHolder(v);
    }

    /**
     * The first row is counted like the others: it is bound to profile 0 and also acts as the
     * contact-picker entry on click.
     */
    @Override
    public int getItemCount()
    {
        return profiles.size();
    }
}
