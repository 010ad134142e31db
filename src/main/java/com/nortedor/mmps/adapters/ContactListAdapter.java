/*
 * Shows phone contacts as rows with name, number and a checkbox, keeping the displayed list
 * `contacts` and a full copy `allContacts` that `filter` searches by name. Ticking a box adds the
 * contact to `selectedContacts` and sets its selected flag, which binding reads to restore the
 * tick on recycled rows.
 */
package com.nortedor.mmps.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nortedor.mmps.R;
import com.nortedor.mmps.e.PhoneContact;

import java.util.ArrayList;
import java.util.Locale;

/**
 * List adapter for phone contacts, with filtering and selecting.
 */

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ContactViewHolder> {
  private Activity activity;
  /**
   * Same list object as the constructor argument, so `filter` clearing and refilling it also
   * changes the caller's list.
   */
  private ArrayList<PhoneContact> contacts;
  /**
   * Separate copy, so filtering never loses contacts.
   */
  private ArrayList<PhoneContact> allContacts;
  private ArrayList<PhoneContact> selectedContacts;

  public ContactListAdapter(
      ArrayList<PhoneContact> contacts, Activity activity) {
    this.activity = activity;
    this.contacts = contacts;
    this.allContacts = new ArrayList<>();
    this.allContacts.addAll(contacts);
    selectedContacts = new ArrayList<>();
  }

  @Override
  public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.contact_list_row_layout, parent, false);

    return new ContactViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final ContactViewHolder holder, final int position) {
    final PhoneContact contact = contacts.get(position);

    try {
      // Ticking looks the contact up by the holder's current adapter position; unticking finds it
      // with `indexOf`.
      holder.checkBox.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (holder.checkBox.isChecked()) {
            selectedContacts.add(contact);
            contacts.get(holder.getAdapterPosition()).setSelected(true);
          } else {
            selectedContacts.remove(contact);
            contacts.get(contacts.indexOf(contact)).setSelected(false);
          }
        }
      });

      holder.nameText.setText(contact.getName());
      holder.numberText.setText(contact.getMobileNo());
      // Set from the contact's flag on every bind, so a recycled row does not keep the previous
      // contact's tick.
      holder.checkBox.setChecked(contact.isSelected());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public int getItemCount() {
    return contacts.size();
  }

  /**
   * Matching ignores case under the default locale. For example, "JO" keeps "John" and "Majo";
   * empty text restores all contacts in their original order.
   */
  public void filter(String text) {
    text = text.toLowerCase(Locale.getDefault());
    contacts.clear();

    if (text.length() == 0) {
      contacts.addAll(allContacts);
    } else {
      for (PhoneContact contact : allContacts) {
        if (contact.getName().toLowerCase(Locale.getDefault()).contains(text)) {
          contacts.add(contact);
        }
      }
    }

    notifyDataSetChanged();
  }

  /**
   * Returns the live list, not a copy.
   */
  public ArrayList<PhoneContact> getSelectedContacts() {
    return selectedContacts;
  }

  /**
   * Each selected contact's flag is cleared, shown or filtered out, then the selection is emptied
   * and the rows redrawn.
   */
  public void clearSelection() {
    for (int i = 0; i < selectedContacts.size(); i++) {
      selectedContacts.get(i).setSelected(false);
    }

    selectedContacts.clear();
    notifyDataSetChanged();
  }

  public class ContactViewHolder extends RecyclerView.ViewHolder {
    CheckBox checkBox;
    TextView nameText;
    TextView numberText;

    private ContactViewHolder(View itemView) {
      super(itemView);
      checkBox = itemView.findViewById(R.id.checkBox);
      nameText = itemView.findViewById(R.id.tvContactName);
      numberText = itemView.findViewById(R.id.tvContactNo);
    }
  }
}
