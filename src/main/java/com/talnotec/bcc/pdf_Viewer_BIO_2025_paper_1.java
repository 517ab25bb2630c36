/*
 * Passes this paper's title, its question file and an answer path under answers_bio to
 * NoAnswersPaperViewer, which supplies all behaviour.
 */
package com.talnotec.bcc;

/** Viewer for BIO 2025 Paper 1; see {@link NoAnswersPaperViewer}. */
public class pdf_Viewer_BIO_2025_paper_1 extends NoAnswersPaperViewer {
    public pdf_Viewer_BIO_2025_paper_1() {
        super("BIO 2025 Paper 1", "bio_paper_one_2025.pdf",
                "answers/answers_bio/answers_bio_paper_1/bio_answer_one_2025.pdf");
    }
}
