/*
 * Builds one placement option: an image from an asset path stacked above a row of ImageButton
 * cells, each showing a ColorCellDrawable whose fill holds that cell's color. Setup must run as
 * setNumberOfCells, then setPlacementImage, then formatView, the order
 * PlacementContainerView.addPlacementOption uses, because formatView reads the stored asset path
 * and the cell count. Selection lives in each cell's View selected flag, which the drawable turns
 * into stroke and alpha, while mCurrentCellIndex is tracked on its own and can keep its value when
 * all flags are cleared. Cell and image clicks update this state, then call the Delegate, which
 * must be set before the user can click.
 */
package com.selverel.makeup.base.widgets.placement;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selverel.libs.drawable.ReloadableBitmapDrawable;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.makeup.base.R;
import com.selverel.makeup.base.common.MemoryManager;
import com.selverel.utils.DeviceInfo;

public class PlacementOptionView extends LinearLayout {
    

    LinearLayout mCellContainer;
    Delegate delegate;

    int mNumberOfCells;
    /**
     * This is an index into mCellContainer's children; it is 0 until a cell is clicked or chosen,
     * and unselectAllCells(true) resets it to 0.
     */
    int mCurrentCellIndex;
    String mAssetPath;

    /**
     * Delegate of PlacementOptionView
     * An instance of a class that implements this interface must be provided to a PlacementOptionView.
     */
    public interface Delegate {
        /**
         * Called when a cell in an option is clicked.
         * @param pCaller View for the option
         * @param pCellIndex The index of the cell in the option that was clicked.
         */
        void onCellClicked(PlacementOptionView pCaller, int pCellIndex);

        /**
         * Called when the image for an option is clicked.
         * @param pCaller View for the option
         * @param pCellIndex The current cell index in that option.
         */
        void onImageClicked(PlacementOptionView pCaller, int pCellIndex);
    }

    public PlacementOptionView(Context context) {
        super(context);
        init();
    }
    
    public PlacementOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    
    public void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.layout_placement_option, this);
        setOrientation(VERTICAL);
        mCellContainer = (LinearLayout) findViewById(R.id.placement_container_cells);
        mNumberOfCells = 0;
        mCurrentCellIndex = 0;
    }
    
    /**
     * Sets the behaviour delegate.
     * @param del Delegate
     */
    public void setDelegate(Delegate del) {
        delegate = del;
    }
    
    
    public void setNumberOfCells(int number) {
        for(int i = 0; i < number; ++i) {
            ImageButton cell = new ImageButton(getContext());
            // Cells start with zero size; formatView later sets their real width and height.
            cell.setLayoutParams(new LayoutParams(0, 0));
            ColorCellDrawable dr = new ColorCellDrawable();
            cell.setBackgroundColor(Color.TRANSPARENT);
            cell.setImageDrawable(dr);
            
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the flags in this option only, keeping the index, then marks the
                    // clicked cell selected, which switches its drawable to the selected look; the
                    // index comes from the cell's position in the container.
                    unselectAllCells(false);
                    v.setSelected(true);
                    mCurrentCellIndex = mCellContainer.indexOfChild(v);
                    delegate.onCellClicked(PlacementOptionView.this, mCurrentCellIndex);
                }
                
            });
            
            mCellContainer.addView(cell);
        }
        mNumberOfCells = number;
    }
    
    public void setPlacementImage(String assetPath) {
        ImageView image = (ImageView) findViewById(R.id.placement_iv_image);
        image.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // An image click keeps the current index and only restores its selection; moving
                // on is left to the delegate, which in PlacementContainerView calls goToNextCell
                // when this option is already the current one.
                unselectAllCells(false);
                // reselect the CURRENT cell
                mCellContainer.getChildAt(mCurrentCellIndex).setSelected(true);
                delegate.onImageClicked(PlacementOptionView.this, mCurrentCellIndex);
            }
        });
        
        ReloadableBitmapDrawable dr = new ReloadableBitmapDrawable(assetPath);
        dr.maxPixelCount = MemoryManager.getPixelCountForLargeIcon();
        image.setImageDrawable(dr);
        // Stored for formatView, which reads the image's pixel bounds from this path.
        mAssetPath = assetPath;
    }
    
    
    /**
     * Sets the layout parameters for the cells and image components of this view
     * such that the view has the given height and the cells never overflow horizontally. 
     * @param height        Desired height for the view.
     * @param padding       Desired padding for the 4 sides of the view.
     */
    public void formatView(int height, int padding) {
        // Worked example with height 200, padding 10, a 400x300 image and cellPadding 4:
        // cellHeight is 35, imageHeight is 200-35-20 = 145, and imageWidth is 400*145/300 = 193
        // plus 8 = 201, giving a total width of 221. Three cells get 67 each, while four would get
        // 50 each and leave 1 pixel unused. At least one cell is needed, since zero cells make the
        // division by mNumberOfCells throw ArithmeticException.
        BitmapFactory.Options optn = BitmapUtils.decodeBounds(mAssetPath);

        int cellPadding = DeviceInfo.dpToPixels(2);
        int cellHeight = (int) (height*.175);
        int cellWidth;
        
        int imageHeight = height-cellHeight-padding*2;
        // The width follows the image's aspect ratio at imageHeight; multiplying before dividing
        // keeps precision in integer math.
        int imageWidth = ((optn.outWidth*imageHeight)/optn.outHeight + cellPadding*2);
        
        int width = imageWidth + padding*2;
        
        cellWidth = (imageWidth/mNumberOfCells);
        
        // set the layout params for self
        setLayoutParams(new LayoutParams(width, height));
        setPadding(padding, padding, padding, padding);
            
        // set the layout params for image
        ImageView image = (ImageView) findViewById(R.id.placement_iv_image);
        image.getLayoutParams().height = (int) imageHeight;
        image.getLayoutParams().width = (int) imageWidth;
        image.setPadding(cellPadding, 0, cellPadding, 0);
        
        // set the layout params for cells
        for(int i = 0; i < mNumberOfCells; ++i) {
            ImageButton button = (ImageButton) mCellContainer.getChildAt(i);
            button.getLayoutParams().height = cellHeight;
            button.getLayoutParams().width = cellWidth;
            button.setPadding(cellPadding, cellPadding, cellPadding, cellPadding);
        }
    }
    
    
    /**
     * Sets a cell to the given color.
     */
    public void setColor(int index, int color) {
        // Only the fill changes; the cell's selection flag and mCurrentCellIndex are untouched.
        ImageButton curCell = (ImageButton) mCellContainer.getChildAt(index);
        ((ColorCellDrawable) curCell.getDrawable()).setFillColor(color);
    }
    
    /**
     * Targets the current cell, so it follows whatever the last click, selectCell or goToNextCell
     * chose.
     */
    public void setColor(int color) {
        ImageButton curCell = (ImageButton) mCellContainer.getChildAt(mCurrentCellIndex);
        ((ColorCellDrawable) curCell.getDrawable()).setFillColor(color);
       
    }
    
    public int getColor() {
        ImageButton curCell = (ImageButton) mCellContainer.getChildAt(mCurrentCellIndex);
        return ((ColorCellDrawable) curCell.getDrawable()).getFillColor();
    }
    
    public void setColors(int[] colors) {
        // Copies only the overlap: three colors into two cells set both cells and drop the third,
        // while two colors into four cells leave the last two cells unchanged.
        int N = Math.min(mNumberOfCells, colors.length);
        
        for(int i = 0; i < N; ++i) {
            ImageButton cell = (ImageButton) mCellContainer.getChildAt(i);
            ((ColorCellDrawable) cell.getDrawable()).setFillColor(colors[i]);
        }
    }
    
    public int[] getColors() {
        // Colors come out in cell order; PlacementContainerView joins these arrays across options
        // in getAllColors.
        int[] colors = new int[mNumberOfCells];
        
        for(int i = 0; i < mNumberOfCells; ++i) {
            ImageButton cell = (ImageButton) mCellContainer.getChildAt(i);
            colors[i] = ((ColorCellDrawable) cell.getDrawable()).getFillColor();
        }
        return colors;
    }
    
    public void clearCurrentCell() {
        // Color.TRANSPARENT has a zero alpha byte, so ColorCellDrawable draws no fill for a
        // cleared cell.
        ImageButton cell = (ImageButton) mCellContainer.getChildAt(mCurrentCellIndex);
        ((ColorCellDrawable) cell.getDrawable()).setFillColor(Color.TRANSPARENT);
    }
    
    public void clearAllCells() {
        for(int i = 0; i < mNumberOfCells; ++i) {
            ImageButton cell = (ImageButton) mCellContainer.getChildAt(i);
            ((ColorCellDrawable) cell.getDrawable()).setFillColor(Color.TRANSPARENT);
        }
    }
    
    public void unselectAllCells(boolean resetIndex) {
        for(int i = 0; i < mNumberOfCells; ++i) {
            mCellContainer.getChildAt(i).setSelected(false);
        }
        // With resetIndex, the index goes back to 0 but no cell is reselected;
        // PlacementContainerView.reset selects the current cell afterwards.
        if(resetIndex) {
            mCurrentCellIndex = 0;
        }
    }
    
    /**
     * Calls unselectAllCells and clearAllCells.
     */
    public void reset() {
        clearAllCells();
        unselectAllCells(true);
    }
    
    public void selectCell(int newIndex) {
        // Other cells keep their flags, so callers clear them first, as
        // PlacementContainerView.setCellSelected does.
        mCurrentCellIndex = newIndex;
        mCellContainer.getChildAt(mCurrentCellIndex).setSelected(true);
    }

    public void goToNextCell() {
        unselectAllCells(false);
        ++mCurrentCellIndex;
        // Wraps past the last cell: with three cells, index 2 becomes 3 and then 0.
        mCurrentCellIndex = (mCurrentCellIndex<mNumberOfCells) ? mCurrentCellIndex : 0;
        mCellContainer.getChildAt(mCurrentCellIndex).setSelected(true);
    }

    
    public int getNumberOfCells() { return mNumberOfCells; }
    public int getCurrentCellIndex() { return mCurrentCellIndex; }
    /**
     * Returns the cell at mCurrentCellIndex, or null when no cells exist, since getChildAt returns
     * null for an index out of range.
     */
    public ImageView getCurrentCell() { return (ImageView) mCellContainer.getChildAt(mCurrentCellIndex); }


}
