/*
 * A dialog that cannot be cancelled edits one card's nickname and expiry. newInstance puts the
 * card in the arguments, and onViewCreated reads it from there. The host activity must implement
 * EditCardInterface; onAttach casts it and fails at once otherwise. Submit and delete go to the
 * activity together with this dialog, so the activity can act on it; only cancel dismisses the
 * dialog here.
 */
package com.tordaria.ingosdk.android.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zentavo.ingo.android.R;
import com.zentavo.ingo.android.ui.fragment.CardExpirationDatePickerDialogFragment;
import com.tordaria.ingosdk.android.http.json.model.Card;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;

public class EditCardDialogFragment extends BooleanDialogFragment {
	
	public interface EditCardInterface {
		public void editCard(EditCardDialogFragment frag, Card card, String expirationMonthYear, String nickname);
		public void deleteCard(EditCardDialogFragment frag, Card card);
	}
	
	private EditCardInterface callback;
	private Card card;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// If the host does not implement the interface, the failed cast becomes a
			// RuntimeException with a clear message.
			callback = (EditCardInterface) activity;
		} catch (Exception e) {
			throw new RuntimeException("Holding Activity Must Implement Edit Card Dialog Fragment Interface");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater lf, ViewGroup container, Bundle savedInstanceState) {
		return lf.inflate(R.layout.dialog_edit_card, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		card = (Card) getArguments().getSerializable("com.zentavo.ingo.android.extra.card");
		EditText nicknameET = (EditText) view.findViewById(R.id.dialog_edit_card_nickname);
		nicknameET.setText(card.cardNickname);
		
		final EditText expirationET = (EditText) view.findViewById(R.id.dialog_edit_card_expiration);
		// The stored expiry holds the month in its first two characters, so "0327" is shown as
		// "03/27"; it must be at least two characters long.
		expirationET.setText(card.expirationMonthYear.substring(0, 2) + "/" + card.expirationMonthYear.substring(2));
		expirationET.setClickable(true);
		expirationET.setLongClickable(false);
		
		expirationET.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The picker is given this field. The cast to AbstractIngoActivity for
				// getSupportFragmentManager requires the host to be that type.
				CardExpirationDatePickerDialogFragment datePicker = CardExpirationDatePickerDialogFragment.createCardExpirationDatePickerDialogFragment(expirationET, null);
				datePicker.show(((AbstractIngoActivity)getActivity()).getSupportFragmentManager(), "CardExpirationDatePickerDialogFragment");
			}
		});
		
		view.findViewById(R.id.dialog_edit_card_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		
		final EditText nick = nicknameET;
		view.findViewById(R.id.dialog_edit_card_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Submit passes the raw text, including the slash shown in the field, such as
				// "03/27"; the card object itself is not changed here.
				callback.editCard(EditCardDialogFragment.this, card, expirationET.getText().toString(), nick.getText().toString());
			}
		});
		
		view.findViewById(R.id.dialog_edit_card_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callback.deleteCard(EditCardDialogFragment.this, card);
			}
		});
	}
	
	public static EditCardDialogFragment newInstance(Card card) {
		EditCardDialogFragment fragment = new EditCardDialogFragment();
		// The card is held in the arguments, so it is restored if the system rebuilds the fragment.
		Bundle args = new Bundle();
		args.putSerializable("com.zentavo.ingo.android.extra.card", card);
		fragment.setArguments(args);
		// Back presses and taps outside do not close the dialog, so it ends only through cancel or
		// through the activity.
		fragment.setCancelable(false);
		return fragment;
	}
}
