package com.talnotec.bcc;

/** Viewer for PHY 2025 Paper 1; see {@link NoAnswersPaperViewer}. */
public class pdf_Viewer_PHY_2025_paper_1 extends NoAnswersPaperViewer {
    public pdf_Viewer_PHY_2025_paper_1() {
        super("PHY 2025 Paper 1", "phy_paper_one_2025.pdf",
                "answers/answers_phy/answers_phy_paper_1/phy_answer_one_2025.pdf");
    }
}
