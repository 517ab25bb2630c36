package com.talnotec.bcc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import x4.r_2;

public class UpdateActivity extends f.i_2 {
    public Button updateBtn;
    public TextView message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        getSupportActionBar().f();

        updateBtn = findViewById(R.id.updateBtn);
        message = findViewById(R.id.message);

        x4.g_2 messageRef = x4.i_2.a().b("update_message");
        messageRef.b(new r_2() {
            @Override
            public void onDataChange(x4.b_2 dataSnapshot) {
                if (dataSnapshot.b()) {
                    String update_msg = dataSnapshot.a("message").d(String.class);
                    message.setText(update_msg);
                    if (update_msg == null || update_msg.isEmpty()) {
                        message.setText(R.string.update_text);
                    }

                }
            }

            @Override
            public void onCancelled(x4.c_2 databaseError) {
                message.setText(R.string.update_text);
            }
        });




        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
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
