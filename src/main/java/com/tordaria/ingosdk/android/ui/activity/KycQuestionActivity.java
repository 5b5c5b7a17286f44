/*
 * Runs a timed, multiple-choice identity verification quiz inside a transaction flow and reports
 * whether the customer passed, failed or needs manual review. onCreate fetches the questions with
 * a GET request, then setupUiAndStartTimer shows one question at a time with up to five answer
 * rows and restarts a one-minute KycTimer for each. The row listeners record a 1-based
 * selectedIndex that NextClickListener turns into a KycAnswer before it advances. After the last
 * question, all answers are POSTed and the returned KYC status picks the activity result or the
 * next screen. An empty question list, a failed request, a timeout or a confirmed cancel all end
 * the screen through setManualVerificationResultAndFinish.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zentavo.ingo.android.R;
import com.tordaria.ingosdk.android.constants.ErrorCode;
import com.tordaria.ingosdk.android.constants.KycStatus;
import com.tordaria.ingosdk.android.http.asynctask.CustomApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.model.KycAnswer;
import com.tordaria.ingosdk.android.http.json.model.KycQuestion;
import com.tordaria.ingosdk.android.http.json.request.GenericRestRequest;
import com.tordaria.ingosdk.android.http.json.request.KycAnswersRequest;
import com.tordaria.ingosdk.android.http.json.response.KycQuestionResponse;
import com.tordaria.ingosdk.android.http.json.response.KycVerifyResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.persistent.AppPrefs;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.ui.view.IngoButton;
import com.tordaria.ingosdk.android.ui.view.IngoTextView;
import com.tordaria.ingosdk.android.util.ColorUtils;

import java.util.LinkedList;
import java.util.List;

public class KycQuestionActivity extends TransactionActivity {

	@Override
	public String getCancellingWhere() {
		// The same tag is passed as both arguments of every cancel request sent from this screen.
		return "CANCEL_ON_KYC";
	}

	IngoTextView	question;

	ImageView		answerOneImage;

	ImageView		answerTwoImage;

	ImageView		answerThreeImage;

	ImageView		answerFourImage;

	ImageView		answerFiveImage;

	IngoTextView	answerOne;

	IngoTextView	answerTwo;

	IngoTextView	answerThree;

	IngoTextView	answerFour;

	IngoTextView	answerFive;

	View			root;

	ImageView		logo;

	View			answerOneLayout;

	View			answerTwoLayout;

	View			answerThreeLayout;

	View			answerFourLayout;

	View			answerFiveLayout;

	View			answerOneDivider;

	View			answerTwoDivider;

	View			answerThreeDivider;

	View			answerFourDivider;

	IngoButton		cancel;

	IngoButton		next;

	IngoTextView	counter;

	/**
	 * The 1-based number of the tapped answer row, or -1 when nothing is chosen for the current
	 * question. NextClickListener only proceeds when it is above 0.
	 */
	private int		selectedIndex = -1;

	/**
	 * Collects one answer per question in order and is sent whole as the body of the completion
	 * request.
	 */
	List<KycAnswer>	answers;

	/**
	 * Index into questions of the question on screen. It is set only by setupUiAndStartTimer.
	 */
	private int		questionNumber;

	/**
	 * Set from the GET response. It stays null until that response arrives, so the question-setup
	 * code and the Next listener rely on it having loaded.
	 */
	private List<KycQuestion>	questions;

	/**
	 * Holds at most one live countdown: startTimer cancels the old one before creating a new one,
	 * and onDestroy cancels it.
	 */
	private CountDownTimer	timer;

	@Override
	protected void gatherViews() {
		root = findViewById(R.id.activity_kyc_question_root);
		logo = (ImageView) findViewById(R.id.activity_kyc_question_logo);
		answerOne = (IngoTextView) findViewById(R.id.activity_kyc_question_answer_one);
		answerTwo = (IngoTextView) findViewById(R.id.activity_kyc_question_answer_two);
		answerThree = (IngoTextView) findViewById(R.id.activity_kyc_question_answer_three);
		answerFour = (IngoTextView) findViewById(R.id.activity_kyc_question_answer_four);
		answerFive = (IngoTextView) findViewById(R.id.activity_kyc_question_answer_five);
		answerOneImage = (ImageView) findViewById(R.id.activity_kyc_question_answer_one_image);
		answerTwoImage = (ImageView) findViewById(R.id.activity_kyc_question_answer_two_image);
		answerThreeImage = (ImageView) findViewById(R.id.activity_kyc_question_answer_three_image);
		answerFourImage = (ImageView) findViewById(R.id.activity_kyc_question_answer_four_image);
		answerFiveImage = (ImageView) findViewById(R.id.activity_kyc_question_answer_five_image);
		answerOneDivider = findViewById(R.id.activity_kyc_question_answer_one_divider);
		answerTwoDivider = findViewById(R.id.activity_kyc_question_answer_two_divider);
		answerThreeDivider = findViewById(R.id.activity_kyc_question_answer_three_divider);
		answerFourDivider = findViewById(R.id.activity_kyc_question_answer_four_divider);
		answerOneLayout = findViewById(R.id.activity_kyc_question_answer_one_layout);
		answerTwoLayout = findViewById(R.id.activity_kyc_question_answer_two_layout);
		answerThreeLayout = findViewById(R.id.activity_kyc_question_answer_three_layout);
		answerFourLayout = findViewById(R.id.activity_kyc_question_answer_four_layout);
		answerFiveLayout = findViewById(R.id.activity_kyc_question_answer_five_layout);
		counter = (IngoTextView) findViewById(R.id.activity_kyc_question_counter);
		cancel = (IngoButton) findViewById(R.id.activity_kyc_question_cancel);
		next = (IngoButton) findViewById(R.id.activity_kyc_question_next);
		question = (IngoTextView) findViewById(R.id.activity_kyc_question_question);
    }

    @Override
    protected void initListView() {
    }

	@Override
	protected void applyBranding() {
		super.applyBranding();
		IngoBranding brand = IngoBranding.getInstance();
		// The plain colour is set first so the screen still has a branded background when the
		// background image below cannot be found.
		root.setBackgroundColor(ColorUtils.convertStringColorToInt(brand.getContentBackgroundColor()));
		// getIdentifier returns 0 for an unknown drawable name, and getDrawable(0) then throws
		// NotFoundException, which is caught so the default logo stays.
		try {
			Drawable image = getResources().getDrawable(
					getResources().getIdentifier(brand.getPartnerLogo(), "drawable",
							getApplicationContext().getPackageName()));
			logo.setImageDrawable(image);
		} catch (Resources.NotFoundException e) {
			logger.warn("Could not find partner logo", e);
		}
		try {
			Drawable bg = getResources().getDrawable(
					getResources().getIdentifier(brand.getContentBackgroundImage(), "drawable",
							getApplicationContext().getPackageName()));
			root.setBackgroundDrawable(bg);
		} catch (Exception e) {
			logger.warn("Could not find partner background", e);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its onFinish cannot send a cancel request or finish an activity
		// that is already destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String titleString = AppPrefs.getInstance().getScreenTitle(this);
		if (TextUtils.isEmpty(titleString)) {
			titleString = getString(R.string.activity_kyc_title);
		}
		setActionBarTitle(titleString);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		answers = new LinkedList<KycAnswer>();
		// The listeners below use the row and button fields, so the layout must be in place before
		// they are attached.
		setContentView(R.layout.activity_kyc_question);
		getQuestions();

		// Each row listener carries its 1-based position, which matches the option index plus one
		// used by NextClickListener.
		answerOneLayout.setOnClickListener(new AnswerLayoutClickListener(1));
		answerTwoLayout.setOnClickListener(new AnswerLayoutClickListener(2));
		answerThreeLayout.setOnClickListener(new AnswerLayoutClickListener(3));
		answerFourLayout.setOnClickListener(new AnswerLayoutClickListener(4));
		answerFiveLayout.setOnClickListener(new AnswerLayoutClickListener(5));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showCancelDialog();
			}
		});
		next.setOnClickListener(new NextClickListener());
	}

	/**
	 * Pulls Verification Questions from the API. If none exist, flags the user
	 * for manual verification.
	 */
	private void getQuestions() {
		// Both the URL and customer id come from shared singletons, so a user session with a
		// customer must exist before this screen starts.
		String baseUrl = InstanceManager.getBuildConfigs().getWebApiURL();
		String customerGuid = InstanceManager.getUserSession().getCustomer().customerId;

		CustomApiCallAsyncTask task = new CustomApiCallAsyncTask(new BaseApiCallAsyncTaskCallback(this) {
			@Override
			protected void onSuccess(MobileStatusResponse result) {
				questions = ((KycQuestionResponse) result).verificationQuestions;
				// With no questions the customer cannot be checked here, so they are sent straight
				// to manual verification.
				if (questions == null || questions.size() <= 0) {
					setManualVerificationResultAndFinish();
				} else {
					setupUiAndStartTimer(0);
				}
			}
			
			@Override
			protected void onFailure(MobileStatusResponse result) {
				// Only a disabled network gets a retry choice; every other error sends the
				// customer to manual verification at once.
				if (result.errorCode != ErrorCode.NETWORK_DISABLED_ERROR) {
					setManualVerificationResultAndFinish();
				} else {
					// offer to give up or retry fetching the questions
					ShowAlertDialog.showAlertDialog(getActivity(), getActivity().getClass(), null,
							result.errorMessage, R.string.dialog_attention_dismiss_action,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									setManualVerificationResultAndFinish();
								}
							}, R.string.dialog_attention_retry_action, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// try getting questions again...
									getQuestions();
								}
							});
				}
			}
		}, new GenericRestRequest(KycQuestionResponse.class),
				baseUrl + "Customers/" + customerGuid + "/Verification/Questions", "GET");

		task.execute();

	}

	@Override
	public void onDismiss(int dialogId, boolean posistive){
		// Only a positive answer on dialog 1119 sends a cancel request; a negative answer closes
		// it and leaves the quiz running. Other dialog ids go to the base class.
		if (dialogId == 1119){
			if (posistive){
				sendCancelTransactionRequest(getCancellingWhere(),getCancellingWhere(), new BaseApiCallAsyncTaskCallback(this) {
					@Override
					protected void onSuccess(MobileStatusResponse result) {
						// The countdown is stopped before finishing so it cannot fire a second
						// cancel later.
						if (timer != null) {
							timer.cancel();
						}
						setManualVerificationResultAndFinish();
					}
				});
			}
		} else {
			super.onDismiss(dialogId,posistive);
		}
	}

	@Override
	public void onBackPressed(){
		// Back is routed to the cancel confirmation, so the quiz cannot be left without it.
		this.showCancelDialog();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Shows question number questionNumber (0-based) and restarts the one-minute countdown. A
	 * number outside the list throws: with 3 questions, 0 to 2 are shown and 3 throws.
	 */
	public void setupUiAndStartTimer(int questionNumber) {
		// reset selected answer
		selectedIndex = -1;

		this.questionNumber = questionNumber;
		if (questionNumber > -1 && questionNumber <= questions.size() - 1) {
			KycQuestion currentQuestion = questions.get(questionNumber);
			this.question.setText(currentQuestion.prompt);
			// Rows are hidden and cleared first so options left over from the previous question
			// never remain visible.
			hideAllAnswers();

			if (currentQuestion.questionOptions != null) {
				for (int index = 0; index < currentQuestion.questionOptions.size(); index++) {
					String answer = currentQuestion.questionOptions.get(index);
					// Only the first five options are shown; any further ones are ignored. An
					// empty option leaves its row hidden. The divider above a row is shown only
					// with that row, so an empty second option hides both row two and the first
					// divider.
					switch (index) {
					case 0:
						if (!TextUtils.isEmpty(answer)) {
							answerOneLayout.setVisibility(View.VISIBLE);
							answerOne.setText(answer);
						}
						break;
					case 1:
						if (!TextUtils.isEmpty(answer)) {
							answerOneDivider.setVisibility(View.VISIBLE);
							answerTwoLayout.setVisibility(View.VISIBLE);
							answerTwo.setText(answer);
						}
						break;
					case 2:
						if (!TextUtils.isEmpty(answer)) {
							answerTwoDivider.setVisibility(View.VISIBLE);
							answerThreeLayout.setVisibility(View.VISIBLE);
							answerThree.setText(answer);
						}
						break;
					case 3:
						if (!TextUtils.isEmpty(answer)) {
							answerThreeDivider.setVisibility(View.VISIBLE);
							answerFourLayout.setVisibility(View.VISIBLE);
							answerFour.setText(answer);
						}
						break;
					case 4:
						if (!TextUtils.isEmpty(answer)) {
							answerFourDivider.setVisibility(View.VISIBLE);
							answerFiveLayout.setVisibility(View.VISIBLE);
							answerFive.setText(answer);
						}
						break;
					}
				}
			}
		} else {
			throw new RuntimeException("Invalid Question Index, got " + questionNumber + " but needed to be between 0 and "
					+ questions.size());
		}
		// The timer restarts for every question, so each question gets its own full minute.
		startTimer();
	}

	public void startTimer() {
		// Resets the label at once, because the first tick of the new timer has not arrived yet.
		counter.setText("1:00");
		// Without this cancel an older countdown would keep running and could cancel the
		// transaction while a later question is on screen.
		if (timer != null) {
			timer.cancel();
		}
		timer = new KycTimer();
		timer.start();
	}

	public void hideAllAnswers() {
		answerOneLayout.setVisibility(View.GONE);
		answerTwoLayout.setVisibility(View.GONE);
		answerThreeLayout.setVisibility(View.GONE);
		answerFourLayout.setVisibility(View.GONE);
		answerFiveLayout.setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps the space of the check image, so the row layout does
		// not shift when an answer is marked.
		answerOneImage.setVisibility(View.INVISIBLE);
		answerTwoImage.setVisibility(View.INVISIBLE);
		answerThreeImage.setVisibility(View.INVISIBLE);
		answerFourImage.setVisibility(View.INVISIBLE);
		answerFiveImage.setVisibility(View.INVISIBLE);
		answerOne.setText("");
		answerTwo.setText("");
		answerThree.setText("");
		answerFour.setText("");
		answerFive.setText("");
		answerOneDivider.setVisibility(View.GONE);
		answerTwoDivider.setVisibility(View.GONE);
		answerThreeDivider.setVisibility(View.GONE);
		answerFourDivider.setVisibility(View.GONE);
	}

	/**
	 * The kycStatus flag is set before finish, so whatever reads the user session afterwards sees
	 * that manual verification is required.
	 */
	public void setManualVerificationResultAndFinish() {
		flagForManualVerification();
		setResult(MANUAL_VERIFICATION_RESULT);
		finish();
	}

	/**
	 * Flags the user for Manual Verification in the SDK.
	 */
	private void flagForManualVerification() {
		InstanceManager.getUserSession().getCustomerWebApi().kycStatus = KycStatus.MANUAL_VERIFICATION_REQUIRED;
	}

	public class AnswerLayoutClickListener implements View.OnClickListener {

		private int	answer;

		public AnswerLayoutClickListener(int answer) {
			this.answer = answer;
		}

		@Override
		public void onClick(View v) {
			// Selection is a single choice: every check image is hidden, then only the tapped
			// row's image is shown.
			selectedIndex = answer;
			answerOneImage.setVisibility(View.INVISIBLE);
			answerTwoImage.setVisibility(View.INVISIBLE);
			answerThreeImage.setVisibility(View.INVISIBLE);
			answerFourImage.setVisibility(View.INVISIBLE);
			answerFiveImage.setVisibility(View.INVISIBLE);
			if (answer == 1) {
				answerOneImage.setVisibility(View.VISIBLE);
			} else if (answer == 2) {
				answerTwoImage.setVisibility(View.VISIBLE);
			} else if (answer == 3) {
				answerThreeImage.setVisibility(View.VISIBLE);
			} else if (answer == 4) {
				answerFourImage.setVisibility(View.VISIBLE);
			} else if (answer == 5) {
				answerFiveImage.setVisibility(View.VISIBLE);
			}
		}
	}

	private class NextClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// make sure something is selected
			if (selectedIndex > 0) {

				KycQuestion currentQuestion = questions.get(questionNumber);

				// selectedIndex is 1-based, so tapping the third row (selectedIndex 3) picks
				// option index 2.
				KycAnswer answer = new KycAnswer(currentQuestion.questionId,
						currentQuestion.questionOptions.get(selectedIndex - 1));

				// The answer is added only while the list holds fewer entries than there are
				// questions. It starts empty and grows by one per question, so it holds at most
				// one answer per question.
				if (answers != null && questions != null && answers.size() != questions.size() ) {
					answers.add(answer);
				}

				// With 3 questions, questionNumber 0 and 1 move on to the next question, while
				// questionNumber 2 is the last and submits.
				if (questionNumber + 1 < questions.size()) {
					setupUiAndStartTimer(questionNumber + 1);
				} else {
					// Finish the questions if this is the last one & send off
					// all the answers
					answerOneLayout.setOnClickListener(null);
					answerTwoLayout.setOnClickListener(null);
					answerThreeLayout.setOnClickListener(null);
					answerFourLayout.setOnClickListener(null);
					answerFiveLayout.setOnClickListener(null);
					next.setEnabled(false);
					timer.cancel();

					KycAnswersRequest answersRequest = new KycAnswersRequest();
					answersRequest.verificationQuestionResponses = answers;

					String baseUrl = InstanceManager.getBuildConfigs().getWebApiURL();
					String customerGuid = InstanceManager.getUserSession().getCustomer().customerId;

					CustomApiCallAsyncTask task = new CustomApiCallAsyncTask(new BaseApiCallAsyncTaskCallback(
							KycQuestionActivity.this) {
						@Override
						protected void onSuccess(MobileStatusResponse result) {
							KycVerifyResponse verifyResult = (KycVerifyResponse) result;

							// save kyc status
							if (InstanceManager.getUserSession() != null
									&& InstanceManager.getUserSession().getCustomerWebApi() != null) {
								InstanceManager.getUserSession().getCustomerWebApi().kycStatus = verifyResult.kycStatus;
							}

							// handle what happens after
							switch (verifyResult.kycStatus) {
								case KycStatus.VERIFIED: // CONTINUE
									setResult(RESULT_OK);
									finish();
									break;
								case KycStatus.HAS_NOT_BEEN_VERIFIED: // KYC QUESTIONS
								case KycStatus.PARTIAL_PASS: // KYC QUESTIONS
									launchKycQuestions();
									finish();
									break;
								case KycStatus.CANNOT_BE_VERIFIED: // OFFLINE
									Intent intent = new Intent(getActivity(), KycHardFailActivity.class);
									intent.putExtra("com.zentavo.ingo.android.extra.hard_Fail_text", verifyResult.verificationMessage);
									getActivity().startActivityForResult(intent, GENERIC_REQUEST_CODE);
									finish();
									break;
								case KycStatus.MANUAL_VERIFICATION_REQUIRED:
								case KycStatus.MANUAL_VERIFICATION_SUBMITTED: // same handling for these cases
									showManualVerificationRequiredDialog(R.string.dialog_manual_verification_sub_header_transaction);
									break;
							}
						}

						@Override
						protected void onFailure(MobileStatusResponse result) {
							// Any failure of the submit request sends the customer to manual
							// verification, with no retry offered.
							setManualVerificationResultAndFinish();
						}
					}, answersRequest, baseUrl + "Customers/" + customerGuid + "/Verification/Complete", "POST");

					task.execute();
				}
			} else {
				// tell the user to select something
				Toast toast = Toast.makeText(getApplicationContext(), "Please Choose An Answer", Toast.LENGTH_SHORT);
				toast.show();
			}
		}

	}

	private class KycTimer extends CountDownTimer {

		public KycTimer() {
			// Counts down 60 seconds and ticks once per second.
			super(60000, 1000);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds are truncated: 9500 ms left gives 9, which is padded to "0:09".
			int seconds = (int) (millisUntilFinished / 1000);
			String secondsString = String.valueOf(seconds);
			if (seconds < 10) {
				secondsString = "0" + secondsString;
			}
			counter.setText("0:" + secondsString);
		}

		@Override
		public void onFinish() {
			counter.setText("0:00");
			// When time runs out the transaction is cancelled, and only after that request
			// succeeds is the customer flagged for manual verification and the screen closed.
			sendCancelTransactionRequest(getCancellingWhere(), getCancellingWhere(), new BaseApiCallAsyncTaskCallback(
					KycQuestionActivity.this) {
				@Override
				protected void onSuccess(MobileStatusResponse result) {
					setManualVerificationResultAndFinish();
				}
			});
		}
	}
}
