/*
 * Shows a full-screen prompt to update the app. It reads the text under update_message/message
 * from the Realtime Database once and shows it. Its button opens the app's store listing. The
 * bundled R.string.update_text replaces the message when the stored text is null or empty or the
 * read fails.
 */
package com.talnotec.bcc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class UpdateActivity extends AppCompatActivity {
    public Button updateBtn;
    public TextView message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        // The action bar is hidden so the prompt fills the screen.
        getSupportActionBar().hide();

        updateBtn = findViewById(R.id.updateBtn);
        message = findViewById(R.id.message);

        DatabaseReference messageRef = FirebaseDatabase.getInstance().getReference("update_message");
        messageRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // When the update_message node is absent, the message view keeps the text the
                // layout gives it.
                if (dataSnapshot.exists()) {
                    String update_msg = dataSnapshot.child("message").getValue(String.class);
                    // Set first and then replaced by the bundled text if null or empty, so an
                    // empty server message is never what remains shown.
                    message.setText(update_msg);
                    if (update_msg == null || update_msg.isEmpty()) {
                        message.setText(R.string.update_text);
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled or denied read also falls back to the bundled text.
                message.setText(R.string.update_text);
            }
        });




        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // ACTION_VIEW lets any installed handler of the store link open it. When none
                    // exists, startActivity throws and the catch logs the error instead of
                    // crashing.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.talnotec.bcc"));
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
