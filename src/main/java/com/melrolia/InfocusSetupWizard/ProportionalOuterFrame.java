package com.melrolia.InfocusSetupWizard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
* Relative layout that pads its content proportionally to its size and
* gives the top section a minimum height relative to the display.
*/
public class ProportionalOuterFrame extends RelativeLayout {

    public ProportionalOuterFrame(Context context){
        super(context);
    }

    public ProportionalOuterFrame(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public ProportionalOuterFrame(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Screen dimensions
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Padding comes from the measure spec. For example, width 1080 gives 54 px per side and
        // height 1920 gives 76 px at the bottom (76.8 truncated). A spec size of 0 gives no
        // padding.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Side padding of 5% of the width, bottom padding of 4% of the height
        setPadding((int) (width * 0.05), 0, (int) (width * 0.05), (int) ((height) * 0.04));
        View topSection = this.findViewById(R.id.top_section);
        if (topSection != null) {
            // The top section should be at least 15% of the display height.
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            // Uses the whole display height, not the measured height. For example, 1920 gives 288
            // px.
            topSection.setMinimumHeight((int) (0.15 * wm.getDefaultDisplay().getHeight()));
        }
        // Padding and minimum height are set before measuring so this pass already uses them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
