/*
 * Stand-in for LockPatternActivity of the outside lock-pattern library, which no registry here
 * serves. Written from MainActivity's calls alone: nine numbered dots tapped in order, then Done.
 * It creates a pattern or compares one with the pattern it was started with.
 */
package group.pals.android.lib.ui.lockpattern;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Arrays;

public class LockPatternActivity extends Activity {

    public static final String ACTION_CREATE_PATTERN = "group.pals.android.lib.ui.lockpattern.CREATE_PATTERN";
    public static final String ACTION_COMPARE_PATTERN = "group.pals.android.lib.ui.lockpattern.COMPARE_PATTERN";
    public static final String EXTRA_PATTERN = "group.pals.android.lib.ui.lockpattern.PATTERN";
    public static final String EXTRA_RETRY_COUNT = "group.pals.android.lib.ui.lockpattern.RETRY_COUNT";
    public static final int RESULT_FAILED = RESULT_FIRST_USER + 2;

    // wrong patterns allowed before ACTION_COMPARE_PATTERN ends with RESULT_FAILED
    private static final int MAX_RETRIES = 5;

    private final StringBuilder drawn = new StringBuilder();
    private int retryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        for (int row = 0; row < 3; row++) {
            LinearLayout dots = new LinearLayout(this);
            for (int column = 1; column <= 3; column++) {
                // each dot's id is its number, which is also its character in the pattern
                final Button dot = new Button(this);
                dot.setId(row * 3 + column);
                dot.setText(String.valueOf(dot.getId()));
                dot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        drawn.append(dot.getText());
                    }
                });
                dots.addView(dot);
            }
            screen.addView(dots);
        }
        Button done = new Button(this);
        done.setId(android.R.id.button1);
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPatternDrawn();
            }
        });
        screen.addView(done);
        setContentView(screen);
    }

    private void onPatternDrawn() {
        char[] pattern = drawn.toString().toCharArray();
        drawn.setLength(0);
        if (!ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
            // Create ends on the first Done with whatever dots were tapped, even none. The
            // library's create screen instead asks for the pattern a second time to confirm it.
            end(RESULT_OK, pattern);
        } else if (Arrays.equals(pattern, getIntent().getCharArrayExtra(EXTRA_PATTERN))) {
            end(RESULT_OK, null);
        } else if (++retryCount >= MAX_RETRIES) {
            end(RESULT_FAILED, null);
        } else {
            Toast.makeText(this, "Wrong pattern, try again", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        end(RESULT_CANCELED, null);
    }

    private void end(int resultCode, char[] pattern) {
        Intent data = new Intent().putExtra(EXTRA_RETRY_COUNT, retryCount);
        if (pattern != null) {
            data.putExtra(EXTRA_PATTERN, pattern);
        }
        setResult(resultCode, data);
        finish();
    }
}
