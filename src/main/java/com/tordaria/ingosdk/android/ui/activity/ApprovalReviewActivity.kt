/*
 * Shows a transaction's progress through three review steps and an optional voided-check step, and
 * lets the user submit a franked void check image. The layout views are looked up into nullable
 * fields that later code dereferences with !!, so gatherViews must run before onCreate's UI
 * updates or parseReviewStepsAndUpdateUi. onStart calls poll, which sends one review status
 * request, unless franking is under way; onStop only clears isSafeForNetworkActivity. A yes to the
 * franking dialog (request code 1112) uploads the void check file. Success clears isFranking, sets
 * frankSubmitted, shows the voided row and polls again, and frankSubmitted then decides which
 * leave dialog back and Up show.
 */
package com.tordaria.ingosdk.android.ui.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import com.zentavo.ingo.android.R
import com.tordaria.ingosdk.android.http.asynctask.StoreImageBytesApiCallAsyncTask
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback
import com.tordaria.ingosdk.android.http.json.model.ReviewStep
import com.tordaria.ingosdk.android.http.json.request.GetReviewStatusRequest
import com.tordaria.ingosdk.android.http.json.response.ReviewStatusResponse
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse
import com.tordaria.ingosdk.android.manager.IngoBranding
import com.tordaria.ingosdk.android.manager.TransactionManager
import com.tordaria.ingosdk.android.ui.fragment.BooleanDialogFragment
import com.tordaria.ingosdk.android.ui.fragment.FrankingDialogFragment
import com.tordaria.ingosdk.android.ui.view.IngoTextView
import com.tordaria.ingosdk.android.util.ColorUtils
import com.tordaria.ingosdk.android.util.FilesUtil

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Implements BooleanDialogFragmentInterface so dialog answers arrive in onDismiss, keyed by
 * request code.
 */
class ApprovalReviewActivity : TransactionActivity(), BooleanDialogFragment.BooleanDialogFragmentInterface {

    /**
     * Set true by poll and by a successful frank upload, and set false by stopPolling from onStop.
     */
    internal var isSafeForNetworkActivity = false
    /**
     * True from showFrankingDialog onward; onStart skips polling while it is set, and in this
     * class only a successful upload clears it.
     */
    internal var isFranking = false
    /**
     * Set once the franked image upload succeeds, which switches onBackPressed to the
     * after-franking leave dialog.
     */
    internal var frankSubmitted = false
    /**
     * When true it also stops onStart from polling.
     */
    private var exitConditionReached = false

    /**
     * View fields start null and are filled by gatherViews; the !! uses elsewhere throw
     * NullPointerException if it has not run.
     */
    var root: LinearLayout? = null

    var logo: ImageView? = null

    var preReviewProgress: ProgressBar? = null
    var inReviewProgress: ProgressBar? = null
    var completeProgress: ProgressBar? = null
    var voidedProgress: ProgressBar? = null

    var voidedCheckmark: ImageView? = null
    var preReviewCheckmark: ImageView? = null
    var inReviewCheckmark: ImageView? = null
    var completeCheckmark: ImageView? = null

    var preReviewText: IngoTextView? = null
    var inReviewText: IngoTextView? = null
    var completeReviewText: IngoTextView? = null
    var voidText: IngoTextView? = null

    var lastUpdated: IngoTextView? = null

    var voidedCheckLayout: LinearLayout? = null

    /**
     * Each unchecked cast throws if the id is missing from the layout or names a different view
     * type.
     */
    override fun gatherViews() {

        root = findViewById<View>(R.id.activity_approval_review_root) as LinearLayout
        logo = findViewById<View>(R.id.activity_approval_review_logo) as ImageView

        preReviewProgress = findViewById<View>(R.id.activity_approval_pre_review_progress) as ProgressBar
        inReviewProgress = findViewById<View>(R.id.activity_approval_review_in_review_progress) as ProgressBar
        completeProgress = findViewById<View>(R.id.activity_approval_review_complete_progress) as ProgressBar
        voidedProgress = findViewById<View>(R.id.activity_approval_review_in_voided_progress) as ProgressBar

        voidedCheckmark = findViewById<View>(R.id.activity_approval_review_voided_check) as ImageView
        preReviewCheckmark = findViewById<View>(R.id.activity_approval_review_pre_review_check) as ImageView
        inReviewCheckmark = findViewById<View>(R.id.activity_approval_review_in_review_check) as ImageView
        completeCheckmark = findViewById<View>(R.id.activity_approval_review_complete_check) as ImageView

        voidedCheckLayout = findViewById<View>(R.id.activity_approval_review_void_check_layout) as LinearLayout

        preReviewText = findViewById<View>(R.id.activity_approval_pre_review_text) as IngoTextView
        inReviewText = findViewById<View>(R.id.activity_approval_in_review_text) as IngoTextView
        completeReviewText = findViewById<View>(R.id.activity_approval_review_complete_text) as IngoTextView
        voidText = findViewById<View>(R.id.activity_approval_review_void_text) as IngoTextView

        lastUpdated = findViewById<View>(R.id.activity_approval_review_last_updated) as IngoTextView
    }

    /**
     * Routes dialog answers by request code; unknown codes and a no on the success dialog go to
     * the superclass.
     */
    override fun onDismiss(requestCode: Int, positiveButtonClicked: Boolean) {

        when (requestCode) {
            // 1112 is the code given to FrankingDialogFragment in showFrankingDialog: yes uploads
            // the void check, no opens the cancel reasons dialog with the CANCEL_ON_FRANKING
            // location.
            1112 -> if (positiveButtonClicked) {
                submitFrankedCheck()
            } else showCancelReasonsDialog(cancellingWhere)
            // On yes, reports RESULT_OK to the caller and closes this screen.
            AbstractIngoActivity.REQUEST_SUCCESS_DIALOG -> if (positiveButtonClicked) {
                setResult(Activity.RESULT_OK)
                finish()
            } else super.onDismiss(requestCode, positiveButtonClicked)
            // On yes, opens the history screen with the current transaction id and closes this
            // one; on no, closes with RESULT_CANCELED.
            1115 -> if (positiveButtonClicked) {
                val i = Intent(this@ApprovalReviewActivity, HistoryActivity::class.java)
                i.putExtra("com.zentavo.ingo.android.extratransactionId", TransactionManager.getInstance().transactionId)
                startActivityForResult(i, AbstractIngoActivity.GENERIC_REQUEST_CODE)
                finish()
            } else {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            else -> super.onDismiss(requestCode, positiveButtonClicked)
        }

    }

    /**
     * Read through the cancellingWhere property when the user declines franking in onDismiss.
     */
    override fun getCancellingWhere(): String {
        return "CANCEL_ON_FRANKING"
    }

    /**
     * The solid color is set first so it stays if the branded drawable cannot be loaded;
     * getIdentifier returns 0 for an unknown name, and getDrawable(0) then throws
     * Resources.NotFoundException, which is logged.
     */
    override fun applyBranding() {

        super.applyBranding()

        val ib = IngoBranding.getInstance()

        root!!.setBackgroundColor(ColorUtils.convertStringColorToInt(ib.contentBackgroundColor))

        // This block catches any exception, while the logo block below catches only
        // Resources.NotFoundException.
        try {
            val background = resources.getDrawable(
                    resources.getIdentifier(
                            ib.contentBackgroundImage,
                            "drawable",
                            applicationContext.packageName
                    )
            )
            root!!.setBackgroundDrawable(background)
        } catch (e: Exception) {
            logger.warn("Could not find partner background", e)
        }

        try {
            val logo = resources.getDrawable(
                    resources.getIdentifier(
                            ib.partnerLogo,
                            "drawable",
                            applicationContext.packageName
                    )
            )
            // The local logo shadows the field, so the field is reached through this.logo.
            this.logo!!.setImageDrawable(logo)
        } catch (e: Resources.NotFoundException) {
            logger.warn("Could not find partner logo", e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_approval_review)

        setActionBarTitle(getString(R.string.activity_approval_review_title))

        // When a voided check image was already submitted, all three review steps show as done and
        // the voided row shows with its spinner and a bold label.
        val hasVoidedCheckImage = intent.getBooleanExtra("com.zentavo.ingo.android.extrahas.submitted.voided.check.image", false)
        if (hasVoidedCheckImage) {
            showAllCheckmarks()
            voidedCheckLayout!!.visibility = View.VISIBLE
            voidedProgress!!.visibility = View.VISIBLE
            voidText!!.setTypeface(null, Typeface.BOLD)
        }

        setLastUpdatedTime()
    }

    /**
     * Formats the current time on a 12-hour clock, so 14:05:09 becomes 02:05:09 PM in an English
     * locale, and places it into the last-updated string template.
     */
    private fun setLastUpdatedTime() {

        val sdf = SimpleDateFormat("hh:mm:ss a")
        val date = sdf.format(Date(System.currentTimeMillis()))

        val template = getString(R.string.activity_approval_review_status_last_updated)
        val displayedText = String.format(template, date)

        lastUpdated!!.text = displayedText
    }

    /**
     * Intentionally does nothing on this screen.
     */
    override fun initListView() {

    }

    override fun onStart() {
        super.onStart()

        // only start the poll if we aren't currently franking or missing necessary values
        if (!isFranking && !isMissingNeccessaryValue && !exitConditionReached) {
            poll()
        }
    }

    override fun onStop() {
        super.onStop()
        stopPolling()
    }

    /**
     * Describes the upload as a color void image for the current transaction, read from the void
     * check file.
     */
    private fun submitFrankedCheck() {
        val info = StoreImageBytesApiCallAsyncTask.StoreImageBytesInfo()
        info.isVoid = true
        info.isColor = true
        info.imageFormat = 0
        info.transactionId = TransactionManager.getInstance().transactionId
        info.imageFile = FilesUtil.getVoidCheckFile(this)
        val task = StoreImageBytesApiCallAsyncTask(
                object : BaseApiCallAsyncTaskCallback(this@ApprovalReviewActivity) {
                    override fun onSuccess(r: MobileStatusResponse) {
                        // Clearing isFranking lets onStart poll again after a restart, and
                        // frankSubmitted changes the back-press dialog.
                        isFranking = false
                        isSafeForNetworkActivity = true
                        frankSubmitted = true
                        voidedCheckLayout!!.visibility = View.VISIBLE
                        voidedProgress!!.visibility = View.VISIBLE
                        poll()
                    }

                    override fun onFailure(r: MobileStatusResponse) {
                        // The error's button reopens the franking dialog so the user can retry;
                        // isFranking stays true meanwhile.
                        showErrorMessageFullScreen(r.errorMessage, DialogInterface.OnClickListener { dialogInterface: DialogInterface?, i: Int -> showFrankingDialog() })
                    }
                },
                info)
        task.execute()
    }

    /**
     * Sends one review status request with no progress message, whose result goes to
     * ReviewStatusApiCallback.
     */
    fun poll() {
        isSafeForNetworkActivity = true
        val req = GetReviewStatusRequest()
        req.showProgressMessage = false
        req.transactionId = TransactionManager.getInstance().transactionId
        executeApiCallAsyncTask(ReviewStatusApiCallback(), req)
    }

    /**
     * Only clears the flag; it does not itself cancel a request poll has already sent.
     */
    fun stopPolling() {
        isSafeForNetworkActivity = false
    }

    /**
     * Shows a different leave confirmation before and after the franked image is uploaded.
     */
    override fun onBackPressed() {
        if (!frankSubmitted) showLeaveReviewBeforeFrankingDialog() else showLeaveReviewAfterFrankingDialog()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The Up button is handled as back, so it shows the same leave dialog.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // completed steps get a checkmark; the first unfinished step is shown in bold with a spinner
    fun parseReviewStepsAndUpdateUi(steps: List<ReviewStep>) {

        // Bold text and spinners are reset before the loop, but checkmarks are not, so a checkmark
        // shown by an earlier update stays visible.
        preReviewText!!.setTypeface(null, Typeface.NORMAL)
        inReviewText!!.setTypeface(null, Typeface.NORMAL)
        completeReviewText!!.setTypeface(null, Typeface.NORMAL)

        preReviewProgress!!.visibility = View.INVISIBLE
        inReviewProgress!!.visibility = View.INVISIBLE
        completeProgress!!.visibility = View.INVISIBLE

        // Steps are handled in list order, not id order: for [1 at 3/3, 2 at 1/4, 3 at 0/2], step
        // 1 gets a checkmark, step 2 goes bold with its spinner and the loop stops, leaving step 3
        // plain.
        for (reviewStep in steps) {
            // Integer.parseInt throws NumberFormatException for a non-numeric id, ids other than 1
            // to 3 change nothing, and a step with more chunks completed than its count matches
            // neither branch.
            if (reviewStep.chunksCompleted == reviewStep.chunkCount) {
                when (Integer.parseInt(reviewStep.id)) {
                    1 -> {
                        preReviewProgress!!.visibility = View.INVISIBLE
                        preReviewCheckmark!!.visibility = View.VISIBLE
                    }
                    2 -> {
                        inReviewProgress!!.visibility = View.INVISIBLE
                        inReviewCheckmark!!.visibility = View.VISIBLE
                    }
                    3 -> {
                        completeProgress!!.visibility = View.INVISIBLE
                        completeCheckmark!!.visibility = View.VISIBLE
                    }
                }
            } else if (reviewStep.chunksCompleted < reviewStep.chunkCount) {
                when (Integer.parseInt(reviewStep.id)) {
                    1 -> {
                        preReviewProgress!!.visibility = View.VISIBLE
                        preReviewText!!.setTypeface(null, Typeface.BOLD)
                    }
                    2 -> {
                        inReviewText!!.setTypeface(null, Typeface.BOLD)
                        inReviewProgress!!.visibility = View.VISIBLE
                    }
                    3 -> {
                        completeReviewText!!.setTypeface(null, Typeface.BOLD)
                        completeProgress!!.visibility = View.VISIBLE
                    }
                }
                // Only the first unfinished step is marked; later steps keep the reset state.
                break
            }
        }
    }

    /**
     * Opens the check franking screen and finishes this one, so back does not return here.
     */
    fun launchCheckFrankingActivity(resp: ReviewStatusResponse?) {
        val i = Intent(this@ApprovalReviewActivity, CheckFrankingActivity::class.java)
        startActivity(i)
        finish()
    }

    /**
     * Marks all three review steps as finished: checkmarks shown, spinners hidden and labels at
     * normal weight.
     */
    private fun showAllCheckmarks() {
        completeProgress!!.visibility = View.INVISIBLE
        inReviewProgress!!.visibility = View.INVISIBLE
        preReviewProgress!!.visibility = View.INVISIBLE
        preReviewCheckmark!!.visibility = View.VISIBLE
        inReviewCheckmark!!.visibility = View.VISIBLE
        completeCheckmark!!.visibility = View.VISIBLE
        preReviewText!!.setTypeface(null, Typeface.NORMAL)
        inReviewText!!.setTypeface(null, Typeface.NORMAL)
        completeReviewText!!.setTypeface(null, Typeface.NORMAL)
    }

    /**
     * Sets isFranking before showing the dialog so a restart does not start polling beneath it.
     */
    internal fun showFrankingDialog() {

        hideLeaveTransactionDialog()
        isFranking = true
        val ft = supportFragmentManager.beginTransaction()
        val prev = supportFragmentManager
                .findFragmentByTag("dialog")
        // Removing any fragment already tagged dialog keeps a single dialog on screen.
        if (prev != null) {
            ft.remove(prev)
        }

        // Request code 1112 makes onDismiss treat the answer as a franking decision.
        val newFragment = FrankingDialogFragment.newInstance(1112)
        ft.addToBackStack(null)

        newFragment.show(ft, "dialog")
    }

    /**
     * Receives the result of each request sent by poll.
     */
    private inner class ReviewStatusApiCallback : BaseApiCallAsyncTaskCallback(this@ApprovalReviewActivity) {

        override fun onSuccess(mobileStatusResponse: MobileStatusResponse) {

        }
    }
}
