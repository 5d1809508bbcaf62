package com.cisco.scasbb.client.ui.netnav.site_xml.util;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PasswordDialog extends Dialog {
	  
    /**
     * The dialog type picks the prompt text shown above the main field. Any other value shows a
     * fallback error text.
     */
    public static final int NEW_PASSWORD_DIALOG_TYPE = 101;
    public static final int VALIDATE_PASSWORD_DIALOG_TYPE = 102;
    public static final int FAILED_VALIDATE_PASSWORD_DIALOG_TYPE = 103;
    
	 int dialogType = NEW_PASSWORD_DIALOG_TYPE;
    
    /**
     * The title of the dialog.
     */
    private String title;
    
    /**
     * The value entered in the dialog
     */
    private String value = "";
    
    /**
     * The input validator, or <code>null</code> if none.
     */
    private IInputValidator validator = null;
    
    /**
     * Ok button widget.
     */
    private Button okButton;
    
    /**
     * Input text widget.
     */
    private Text text;

	/**
	 * Re-entered password widget
	 */
	private Text validatePassword;
	
	/**
	 * Old password widget
	 */
	private Text oldPassword;
	/**
	 * This is "" until a button is pressed. It is null after Cancel (or Escape, or the close box),
	 * and after OK when no old-password field was shown.
	 */
	private String oldPasswordValue = "";

    /**
     * Error message label widget.
     */
    private Label errorMessageLabel;

    /**
     * True iff asking for the old password
     */
    private boolean needsOldPassword;
	/**
	 * When true, a re-entry field is shown and OK stays disabled until both entries match.
	 */
	private boolean needsPasswordConfirmation;
    /**
     * Creates a password dialog with OK and Cancel buttons.
     * Note that the dialog will have no visual representation (no widgets)
     * until it is told to open.
     * <p>
     * Note that the <code>open</code> method blocks for input dialogs.
     * </p>
     *
     * @param parentShell the parent shell, or <code>null</code> to create a top-level shell
     * @param dialogTitle the dialog title, or <code>null</code> if none
     * @param dialogType one of the *_DIALOG_TYPE constants, selects the prompt text
     * @param needsOldPassword whether to ask for the current password too
     * @param needsPasswordConfirmation whether to ask for the password a second time
     */
    public PasswordDialog(Shell parentShell, String dialogTitle, int dialogType, boolean needsOldPassword, boolean needsPasswordConfirmation) {
        super(parentShell);
        this.title = dialogTitle;
        this.dialogType = dialogType;
        this.value = "";
        this.needsOldPassword = needsOldPassword;
        this.needsPasswordConfirmation = needsPasswordConfirmation;
    }
    
    /*
     * (non-Javadoc)
     * Method declared on Dialog.
     */
    protected void buttonPressed(int buttonId) {
		// The text is read here because the widgets are disposed once super.buttonPressed closes
		// the dialog.
		if (buttonId == IDialogConstants.OK_ID) {
			value = text.getText();
            oldPasswordValue = (oldPassword == null)? null : oldPassword.getText();
		} else {
			// After Cancel, getValue returns null, so null means the user cancelled.
			value = null;
			oldPasswordValue = null;
		}
        super.buttonPressed(buttonId);
    }

    /*
     * Escape and the window's close box cancel without buttonPressed, so getValue returns null
     * after them too.
     */
    protected void handleShellCloseEvent() {
        value = null;
        oldPasswordValue = null;
        super.handleShellCloseEvent();
    }
    
    /* (non-Javadoc)
     * Method declared in Window.
     */
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        if (title != null) {
			shell.setText(title);
		}
    }
    
    /*
     * (non-Javadoc)
     * Method declared on Dialog.
     */
    protected void createButtonsForButtonBar(Composite parent) {
        // create OK and Cancel buttons by default
        okButton = createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
		
        //do this here because setting the text will set enablement on the ok
        // button
        if (needsOldPassword) {
			// oldPassword exists only when needsOldPassword is true; createDialogArea creates it
			// under the same flag.
			oldPassword.setFocus();		
		} else {
			text.setFocus();
		}
        // setText can fire the modify listeners, which call validateInput and touch okButton. That
        // is why this step follows creating okButton.
        if (value != null) {
            text.setText(value);
			text.selectAll();
        }
    }
    
    /*
     * (non-Javadoc)
     * Method declared on Dialog.
     */
    protected Control createDialogArea(Composite parent) {
        // create composite
        Composite composite = (Composite) super.createDialogArea(parent);

		Label label = new Label(composite, SWT.WRAP);
		label.setText("The Site Master Password is used to protect saved passwords in the\r\n"+
				"password manager. The Console prompts you for the site's master password\r\n"+
				"when you wish to activate the site password manager.\r\nIf you have multiple sites, each site will require a separate master password.");


		// Old-password widgets are created only under this flag. Otherwise oldPassword stays null,
		// and buttonPressed checks for that.
		if (needsOldPassword) {
			
			label = new Label(composite, SWT.WRAP);
            label.setText("Please enter current password:");		
			GridData data = new GridData(GridData.GRAB_HORIZONTAL
				| GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_CENTER);
			data.widthHint = convertHorizontalDLUsToPixels(
				IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
			label.setLayoutData(data);
			label.setFont(parent.getFont());

			oldPassword = new Text(composite, SWT.SINGLE | SWT.PASSWORD | SWT.BORDER);
			oldPassword.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			oldPassword.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					validateInput();
				}
			});
		}
		
        label = new Label(composite, SWT.WRAP);				
		label.setText( getTextToDisplay() );		
		GridData data = new GridData(GridData.GRAB_HORIZONTAL
			| GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL
			| GridData.VERTICAL_ALIGN_CENTER);
		data.widthHint = convertHorizontalDLUsToPixels(
			IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
		label.setLayoutData(data);
		label.setFont(parent.getFont());

        // The main password field is always created and always feeds getValue.
        text = new Text(composite, SWT.SINGLE | SWT.PASSWORD | SWT.BORDER);
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        text.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                validateInput();
            }
        });
		
		// Otherwise validatePassword stays null, which validateInput uses to skip the match check.
		if (needsPasswordConfirmation) {
			
			label = new Label(composite, SWT.WRAP);
            label.setText("Please re-renter password:");		
			data = new GridData(GridData.GRAB_HORIZONTAL
				| GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_CENTER);
			data.widthHint = convertHorizontalDLUsToPixels(
				IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
			label.setLayoutData(data);
			label.setFont(parent.getFont());

			validatePassword = new Text(composite, SWT.SINGLE | SWT.PASSWORD | SWT.BORDER);
			validatePassword.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			validatePassword.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					validateInput();
				}
			});
		}

        // This label must exist before any field is edited, because every modify listener ends in
        // validateInput, which writes to it.
        errorMessageLabel = new Label(composite, SWT.NONE);
        errorMessageLabel.setLayoutData(new GridData(
                GridData.FILL_HORIZONTAL));
        errorMessageLabel.setFont(parent.getFont());

        return composite;
    }
    
    private String getTextToDisplay() {
    	switch(dialogType) {
    		case NEW_PASSWORD_DIALOG_TYPE:
    			return "Please enter a new password:";
    		case VALIDATE_PASSWORD_DIALOG_TYPE:
    			return "Please enter the password:";
    		case FAILED_VALIDATE_PASSWORD_DIALOG_TYPE:
    			return "Please enter the password :";
    		default :
    			return "DANA ERROR - UNKNOWN DIALOG TYPE";
    		
    	}
	}
	/**
     * Returns the error message label.
     * 
     * @return the error message label
     */
    protected Label getErrorMessageLabel() {
        return errorMessageLabel;
    }

    /**
     * Returns the ok button.
     * 
     * @return the ok button
     */
    protected Button getOkButton() {
        return okButton;
    }

    /**
     * Returns the text area.
     * 
     * @return the text area
     */
    protected Text getText() {
        return text;
    }

    /**
     * Returns the validator.
     * 
     * @return the validator
     */
    protected IInputValidator getValidator() {
        return validator;
    }

    /**
     * Returns the string typed into this input dialog.
     * 
     * @return the input string
     */
    public String getValue() {
        return value;
    }
	
	/**
	 * This returns the current-password entry captured on OK.
	 */
	public String getOldPasswordValue() {
        return oldPasswordValue;
    }

    /**
     * Validates the input.
     * <p>
     * Delegates to the input validator object, if any, and checks that the
     * re-entered password matches; the error message is displayed in the
     * dialog's message line.
     * This hook method is called whenever the text is changed.
     * </p>
     */
    protected void validateInput() {
        String errorMessage = null;

        // The validator is consulted only when one is set.
        if (validator != null) {
            errorMessage = validator.isValid(text.getText());
        }
		// A mismatch replaces any validator message, so the match error is the one shown.
		if (validatePassword != null) {
			if (!text.getText().equals(validatePassword.getText())) {
				errorMessage = "The entered password and the re-entered do not match.";
			}
		}
        // important not to treat "" (blank error) the same as null
        // (no error)
        errorMessageLabel.setText(errorMessage == null ? "" : errorMessage); //$NON-NLS-1$
        // OK is enabled only when there is no error. A blank "" message from the validator still
        // disables OK.
        okButton.setEnabled(errorMessage == null);
        // This forces a repaint so the new message appears immediately.
        errorMessageLabel.getParent().update();
    }
}
