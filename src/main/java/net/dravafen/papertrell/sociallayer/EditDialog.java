/*
 * A dialog with a title, an optional message and one text field, with Done and Cancel buttons that
 * pass the entered text to an EditDialogListener. The views are looked up and wired only in
 * onCreate, so etEditor and the buttons exist only once the dialog has been created. Done closes
 * the dialog only when the listener returns true or there is no listener. Cancel notifies the
 * listener and then always closes.
 */
package net.dravafen.papertrell.sociallayer;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import net.dravafen.papertrell.baselibrary.BookShelfTheme;
import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.customviews.PTextView;

/**
 * A Popup dialog with Edit type View to Edit
 */
public class EditDialog extends AlertDialog {

  private Context mContext;

  private EditDialogListener listener = null;

  private String title;
  private String msg;
  private String hintMsg;
  private EditText etEditor;

  private static final int BTN_DONE = 0;
  private static final int BTN_CANCEL = 1;

  /**
   * The callback interface used to indicate the button that is clicked
   */
  public interface EditDialogListener {
    /**
     * Return true to close the dialog; return false to keep it open, for example after showing an
     * error for rejected text.
     */
    public boolean onBtnDoneClick(String textEntered);

    public void onBtnCancelClick(String textEntered);
  }

  public EditDialog(Context context, String title, String msg, String hintMsg, EditDialogListener listener) {
    super(context);
    mContext = context;
    this.listener = listener;
    this.title = title;
    this.msg = msg;
    this.hintMsg = hintMsg;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initDialog();
  }

  private void initDialog() {

    setContentView(R.layout.editdisplayname);

    ((PTextView) findViewById(R.id.txtTitle)).setText(title);

    // A theme colour of 0 is taken as unset, so the title strip falls back to black.
    if (BookShelfTheme.BOOKSHELF_THEME_COLOUR == 0) {
      ((PTextView) findViewById(R.id.txtTitle)).setBackgroundColor(Color.BLACK);
    } else {
      ((PTextView) findViewById(R.id.txtTitle)).setBackgroundColor(BookShelfTheme.BOOKSHELF_THEME_COLOUR);
    }

    // A null or empty message hides the message view with GONE, so it takes no space in the
    // layout.
    if (msg != null && !msg.equals("")) {
      ((PTextView) findViewById(R.id.txtMessage)).setText(msg);
    }
    else
    {
      ((PTextView) findViewById(R.id.txtMessage)).setVisibility(View.GONE);
    }
    ((PTextView) findViewById(R.id.txtMessage)).setTypeFace(5);
    ((PTextView) findViewById(R.id.txtTitle)).setTypeFace(10);

    etEditor = (EditText) findViewById(R.id.etDisplayName);
    etEditor.setHint(hintMsg);

    PTextView btnDone = ((PTextView) findViewById(R.id.btnDone));
    PTextView btnCancel = ((PTextView) findViewById(R.id.btnCancel));

    btnDone.setTypeFace(10);
    btnCancel.setTypeFace(5);

    // The buttons' ids are replaced with 0 and 1 so the shared click handler's switch can tell
    // them apart. After this, findViewById with R.id.btnDone or R.id.btnCancel no longer finds
    // these views.
    btnDone.setId(BTN_DONE);
    btnCancel.setId(BTN_CANCEL);

    setCancelable(true);

    btnDone.setOnClickListener(onalertButtonsClicked);
    btnCancel.setOnClickListener(onalertButtonsClicked);
    // allow the soft keyboard to show for the edit field
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
  }

  /**
   * One click handler serves both buttons; any other id simply closes the dialog.
   */
  private View.OnClickListener onalertButtonsClicked = new View.OnClickListener() {

    @Override
    public void onClick(View view) {
      // The text is read once, before dispatch, and passed to whichever callback runs.
      String textEntered = etEditor.getText().toString();
      switch (view.getId()) {
        case BTN_DONE:
          if (listener != null) {
            if (listener.onBtnDoneClick(textEntered))
              cancelDialog();
          } else {
            cancelDialog();
          }
          break;
        case BTN_CANCEL:
          if (listener != null) {
            listener.onBtnCancelClick(textEntered);
          }
          cancelDialog();
          break;
        default:
          cancelDialog();
      }

    }
  };

  /**
   * This may be called only after the dialog has been created, because etEditor is assigned in
   * initDialog from onCreate.
   */
  public void setEditTextsetInputType(int type) {
    etEditor.setInputType(type);
  }

  /**
   * The dialog closes through cancel(), so any cancel listener set on it runs whichever button was
   * pressed.
   */
  private void cancelDialog() {
    cancel();
    dismiss();
  }

}
