/*
 * Info screen whose three buttons each hand a contact from the string resources to another app
 * through an implicit intent.
 */
package ek.hcp.templog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Info screen: the app's description and contact.
 */
public class Info extends TempLogActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.info);
  }

  // Button listener for calling the phone number
  public void call(View v) {
    // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is needed
    // and the user still places the call.
    startActivity(new Intent(Intent.ACTION_DIAL,
        Uri.parse("tel:" + getString(R.string.phone_number))));
  }

  // Button listener for writing a mail
  public void mail(View v) {
    startActivity(new Intent(Intent.ACTION_SENDTO,
        Uri.parse("mailto:" + getString(R.string.mail_address))));
  }

  // Button listener for opening the website
  public void website(View v) {
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.website_url))));
  }
}
