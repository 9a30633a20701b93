/*
 * Fullscreen dialog listing the libraries used. The constructor reads html/LibrariesUsed.html from
 * assets line by line, renders it with Html.fromHtml into the doc_view TextView and records
 * whether the read succeeded. show displays the dialog only after a successful read.
 */
package app.accounts;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.widget.TextView;

import com.fenlerel.soldatra.R;
import com.fenlerel.office.ui.FullscreenDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class LibrariesDialog extends FullscreenDialog {
   public final boolean loaded;

   public LibrariesDialog(Context context) {
      super(context, 0);
      boolean read = false;
      this.setContentView(R.layout.view_html_doc_dialog);
      this.setTitle(R.string.libraries_used);
      this.setNavigationIcon(com.facebook.R.drawable.abc_ic_ab_back_material);
      this.setNavigationOnClickListener(new DismissClickListener(this));

      String html;
      try {
         BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("html/LibrariesUsed.html"), "UTF-8"));
         StringBuilder builder = new StringBuilder();

         while(true) {
            String line = reader.readLine();
            if (line == null) {
               break;
            }

            builder.append(line);
            // Lines are joined with CRLF; HTML rendering treats line breaks as whitespace, so the
            // layout comes from the markup.
            builder.append("\r\n");
         }

         html = builder.toString();
         read = true;
      } catch (IOException e) {
         Log.e(LibrariesDialog.class.getSimpleName(), e.toString());
         // A fallback message is rendered on failure, but loaded stays false, so show never
         // displays it.
         html = "<html><body><em>Sorry,<br> but it seems<br> what you are looking for<br> is not here at that moment ...</em></body></html>";
      }

      Spanned spanned = Html.fromHtml(html);
      ((TextView)this.findViewById(R.id.doc_view)).setText(spanned);
      this.loaded = read;
   }

   @Override
   public final void show() {
      if (this.loaded) {
         try {
            // Exceptions from showing are swallowed and do not reach the caller.
            super.show();
         } catch (Throwable e) {
         }
      }

   }
}
