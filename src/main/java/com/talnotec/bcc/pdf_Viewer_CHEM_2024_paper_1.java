/*
 * Configures the viewer through NoAnswersPaperViewer with this paper's title, question file and
 * answer path. It also swaps the close button's listener for a PaperClickListener of kind 4. A
 * click on that button ends in onCloseButtonClick, which collapses the viewer's sheets. The kind
 * number and the handler's name must stay paired.
 */
package com.talnotec.bcc;

import android.view.View;

/** Viewer for CHEM 2024 Paper 1; see {@link NoAnswersPaperViewer}. */
public class pdf_Viewer_CHEM_2024_paper_1 extends NoAnswersPaperViewer {
    public pdf_Viewer_CHEM_2024_paper_1() {
        super("CHEM 2024 Paper 1", "chem_paper_one_2024.pdf",
                "answers/answers_chem/answers_chem_paper_1/chem_answer_one_2024.pdf");
    }

    @Override
    protected View.OnClickListener closeButtonListener() {
        return new PaperClickListener(this, 4);
    }

    // PaperClickListener kind 4 lands here.
    public static void onCloseButtonClick(pdf_Viewer_CHEM_2024_paper_1 activity, View view) {
        activity.collapseSheets();
    }
}
