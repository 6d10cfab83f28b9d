/*
 * Drawer entry that inflates the help layout into itself and wires two links. One opens the
 * knowledge base through KnowledgeBaseLinks. The other opens an email compose screen addressed to
 * the support address from string resources.
 */
package com.bravetro.android.views.drawers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bravetro.android.R;
import com.bravetro.android.utils.KnowledgeBaseLinks;

@SuppressWarnings({ "DefaultFileTemplate", "unused" })
public class HelpDrawerItem extends DrawerItemLayout {
	private final TextView knowledgeBaseView;
	private final TextView openTicketView;

	public HelpDrawerItem(final Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.drawer_list_help, this);
		knowledgeBaseView = findViewById(R.id.knowledgeBaseTextView);
		openTicketView = findViewById(R.id.openTicketTextView);
		knowledgeBaseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KnowledgeBaseLinks.openKnowledgeBase(context);
			}
		});
		openTicketView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_SENDTO with a mailto URI offers only apps that handle email addresses.
				Intent intent = new Intent(Intent.ACTION_SENDTO,
					Uri.fromParts("mailto", context.getString(R.string.support_email), null));
				context.startActivity(intent);
			}
		});
	}
}
