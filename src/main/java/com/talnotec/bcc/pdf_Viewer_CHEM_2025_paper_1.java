/*
 * Passes this paper's title, its question file and an answer path under answers_chem to
 * NoAnswersPaperViewer, which supplies all behaviour.
 */
package com.talnotec.bcc;

/** Viewer for CHEM 2025 Paper 1; see {@link NoAnswersPaperViewer}. */
public class pdf_Viewer_CHEM_2025_paper_1 extends NoAnswersPaperViewer {
    public pdf_Viewer_CHEM_2025_paper_1() {
        super("CHEM 2025 Paper 1", "chem_paper_one_2025.pdf",
                "answers/answers_chem/answers_chem_paper_1/chem_answer_one_2025.pdf");
    }
}
