/*
 * Deferred sign-up step. When run, it calls continueSignUp with the stored dialog, using the email
 * field as the identity and the phone field as the user input.
 */
package account.ui;

public final class SignUpRunnable implements Runnable {

    public SignUpRunnable(SignUpDialog dialog, String email, String phone) {
        this.dialog = dialog;
        this.email = email;
        this.phone = phone;
    }

    public final SignUpDialog dialog;
    public final String email;
    public final String phone;

    @Override
    public final void run() {
        SignUpDialog.continueSignUp(dialog, email, phone);
    }
}
