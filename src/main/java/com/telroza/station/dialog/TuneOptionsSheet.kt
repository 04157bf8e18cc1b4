/*
 * Builds a centered options card in code from a TunePanel and shows it through
 * DialogHelper.showCenterSheet. show turns each group into a bold title plus a RadioGroup inside a
 * scrolling list, and keeps the RadioGroups in panel order. Their checked buttons are read only
 * when the start button is tapped. The dialog field is the shared state: show sets it, the cancel
 * callback and dismiss clear it, and isShowing reads it.
 */
package com.telroza.station.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import com.telroza.station.R
import com.telroza.station.data.TunePanel

/**
 * Options panel (dialog 8): one RadioGroup per group, its first option chosen, and a start button.
 * Start dismisses and hands on the chosen options in group order; Back or a tap outside the card
 * calls onDismiss; [dismiss] calls neither.
 */
class TuneOptionsSheet(private val activity: Activity) {
    /**
     * Null when no sheet is open.
     */
    private var dialog: Dialog? = null

    val isShowing: Boolean get() = dialog?.isShowing == true

    fun show(panel: TunePanel, onStart: (List<String>) -> Unit, onDismiss: () -> Unit) {
        val density = activity.resources.displayMetrics.density
        // Converts dp to pixels by truncation; at density 2.75, px(12) is 33.
        fun px(dp: Int) = (dp * density).toInt()
        val list = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        val radioGroups = panel.groups.map { group ->
            list.addView(TextView(activity).apply {
                text = group.title
                setTypeface(typeface, Typeface.BOLD)
                setPadding(0, px(8), 0, 0)
            })
            RadioGroup(activity).also { rg ->
                group.options.forEachIndexed { i, option ->
                    rg.addView(RadioButton(activity).apply {
                        // RadioGroup tracks its checked button by id, so each button needs its own
                        // id for checkedRadioButtonId to report the choice.
                        id = View.generateViewId()
                        text = option
                        // Only the first option of each group starts checked, so any group with
                        // options gives a selection even if the user changes nothing.
                        isChecked = i == 0
                    })
                }
                list.addView(rg)
            }
        }
        val card = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(px(20), px(16), px(20), px(16))
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = px(12).toFloat()
            }
            addView(TextView(activity).apply {
                text = activity.getString(R.string.tune_options_title_format, panel.gameName)
                textSize = 18f
            })
            // Weighted so a long panel scrolls while the start button stays on screen.
            addView(ScrollView(activity).apply { addView(list) }, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
            addView(Button(activity).apply {
                setText(R.string.tune_options_start)
                setOnClickListener {
                    // Produces one entry per group in panel order. A group with no checked button,
                    // such as one with no options, contributes an empty string, so the list length
                    // matches panel.groups.
                    val chosen = radioGroups.map { rg ->
                        rg.findViewById<RadioButton>(rg.checkedRadioButtonId)?.text?.toString().orEmpty()
                    }
                    // dialog is cleared before onStart runs, so isShowing is already false inside
                    // onStart.
                    dismiss()
                    onStart(chosen)
                }
            }, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        }
        // The card is the root's first child, as DialogHelper's outside-tap check needs.
        val root = FrameLayout(activity).apply {
            addView(card, FrameLayout.LayoutParams(px(300), WRAP_CONTENT, Gravity.CENTER))
        }
        // The callback clears the field before calling onDismiss, so isShowing also reads false
        // inside onDismiss.
        dialog = DialogHelper.showCenterSheet(activity, root, cancelOnOutsideTap = true, onCancel = {
            dialog = null
            onDismiss()
        })
    }

    /**
     * With no sheet open, this does nothing.
     */
    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
