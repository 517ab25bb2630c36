/*
 * Routes a view click to a static handler on one of several viewer activities, chosen by the
 * integer kind given at construction. The owner is cast to the class that matches kind before the
 * call, so kind and owner must agree or the cast throws ClassCastException. Kind 0 reaches the BIO
 * 2016 viewer's collapseSheetOnClick. Any value other than 0 to 5, including negatives, falls to
 * the default branch.
 */
package com.talnotec.bcc;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public final  class PaperClickListener implements View.OnClickListener {
    public final AppCompatActivity owner;
    /**
     * Kinds 0 to 5 have their own cases and every other value uses the default case, so an
     * unexpected kind still runs a handler instead of being ignored.
     */
    public final int kind;
    public PaperClickListener(AppCompatActivity owner,  int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    // Forwards the click to the viewer activity selected by kind
    @Override public final void onClick(View view) {
        switch (this.kind) {

            case 0: {
                // The BIO 2016 viewer registers this listener with kind 0 on its close button, so
                // this cast matches that owner.
                pdf_Viewer_BIO_2016_paper_1.collapseSheetOnClick((pdf_Viewer_BIO_2016_paper_1) this.owner,  view);
                break;
            }


            case 1: {
                pdf_Viewer_BIO_2022_paper_1.handleMcqClick((pdf_Viewer_BIO_2022_paper_1)this.owner,  view);
                break;
            }

            case 2: {
                pdf_Viewer_CHEM_2015_paper_1.handleCloseClick((pdf_Viewer_CHEM_2015_paper_1)  this.owner,view);
                break;
            }

            case 3: {
                pdf_Viewer_CHEM_2018_paper_1.closeBottomSheets((pdf_Viewer_CHEM_2018_paper_1) this.owner,  view);
                break;
            }

            case 4: {
                pdf_Viewer_CHEM_2024_paper_1.onCloseButtonClick((pdf_Viewer_CHEM_2024_paper_1)this.owner,  view);
                break;
            }

            case 5: {
                pdf_Viewer_PHY_2016_paper_1.collapseBottomSheets((pdf_Viewer_PHY_2016_paper_1) this.owner,  view);
                break;
            }
            default: {

                pdf_Viewer_PHY_2022_paper_1.onMcqButtonClick((pdf_Viewer_PHY_2022_paper_1)  this.owner,view);

            }


        }
    }
}
