/*
 * Uses the longer NoAnswersPaperViewer constructor, which also takes a layout, a menu and the
 * R.id.Correction id for this paper. After the base onCreate has run, it wires the mcq button to
 * openMcqAnswer.
 */
package com.talnotec.bcc;

import android.os.Bundle;

/** Viewer for PHY 2023 Paper 1, a free paper: its own layout and menu and an MCQ key button. */
public class pdf_Viewer_PHY_2023_paper_1 extends NoAnswersPaperViewer {
    public pdf_Viewer_PHY_2023_paper_1() {
        super("PHY 2023 Paper 1", "phy_paper_one_2023.pdf",
                "answers/answers_phy/answers_phy_paper_1/phy_answer_one_2023.pdf",
                R.layout.pdfviewer_activities_layout_free, R.menu.menu_bar_for_p1_free, R.id.Correction);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This comes after super.onCreate, which is given the layout id. findViewById returns null
        // for a view that is not yet in the content view.
        findViewById(R.id.mcq).setOnClickListener(v -> openMcqAnswer());
    }
}
