package com.selverel.makeup.base.widgets.placement;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontally scrolling row of PlacementOptionView children. One option is current, and its
 * colors move with the user when another option is chosen.
 */
public class PlacementContainerView extends HorizontalScrollView implements PlacementOptionView.Delegate {
    

    LinearLayout mContainer;
    int mCurrentOptionIndex;
    int mCategory;

    /**
     * Delegate of PlacementContainerView
     */
    public interface Delegate {
        /**
         * Called when the user selects a different option.
         * @param pContainerView View that represents all options.
         * @param pOptionIndex The index of the new option.
         * @param pPreviousIndex The old option index.
         */
        void onOptionChanged(PlacementContainerView pContainerView, int pOptionIndex, int pPreviousIndex);
    }
    Delegate delegate;

    public PlacementContainerView(Context context) {
        super(context);
        init();
    }
    
    private void init() {
        // turn off scroll bar
        setHorizontalScrollBarEnabled(false);
        
        mContainer = new LinearLayout(getContext());
        // The width wraps its content so the row can grow wider than this view and scroll.
        mContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mContainer);
        
        // Index 0 is current before any option is added; getCurrentOption returns null until then.
        mCurrentOptionIndex = 0;
        mCategory = -1;
    }
    
    /**
     * Sets the behaviour delegate.
     * @param del Delegate
     */
    public void setDelegate(Delegate del) {
        delegate = del;
    }

    public void addPlacementOption(int numberOfCells, String assetPath, int height, int padding) {
        
        PlacementOptionView option = new PlacementOptionView(getContext());
        option.setNumberOfCells(numberOfCells);
        option.setPlacementImage(assetPath);
        option.formatView(height, padding);
        option.setDelegate(this);
        
        mContainer.addView(option);
        
        // Only the first option added selects its current cell, so one cell starts selected.
        if (mContainer.getChildCount()==1) {
            getCurrentOption().getCurrentCell().setSelected(true);
        }
    }
    
    /**
     * Padding is added to the existing right padding, so calls add up: two calls with 10 give 20.
     */
    public void addEndPadding(int padding) {
        int padLeft = mContainer.getPaddingLeft();
        int padTop = mContainer.getPaddingTop();
        int padRight = mContainer.getPaddingRight();
        int padBottom = mContainer.getPaddingBottom();
        mContainer.setPadding(padLeft, padTop, padRight+padding, padBottom);
    }

    
    /**
     * Returns all the colors in all the placement options and cells
     * @return An array of integer colors.
     */
    public int[] getAllColors() {
        // Cell counts are summed first to size the array. Colors are then joined in child order:
        // options with 3 and 2 cells give 5 colors, the second option's at indexes 3 and 4.
        int N = mContainer.getChildCount();
        
        int numberOfCells = 0;
        // get number of cells in all placement options
        for(int i = 0; i < N; ++i) {
            numberOfCells += ((PlacementOptionView)mContainer.getChildAt(i)).getNumberOfCells();
        }
        
        int counter = 0;
        int[] allColors = new int[numberOfCells];
        
        for(int i = 0; i < N; ++i) {
            PlacementOptionView option = (PlacementOptionView) mContainer.getChildAt(i);
            int[] colors = option.getColors();
            
            // add to the big array
            for (int j = 0; j < colors.length; ++j) {
                allColors[counter] = colors[j];
                ++counter;
            }
        }
        
        return allColors;
    }
    
    
    public int getCurrentOptionIndex() {
        return mCurrentOptionIndex;
    }
    
    public int getCurrentCellIndex() {
        PlacementOptionView option = (PlacementOptionView) mContainer.getChildAt(mCurrentOptionIndex);
        return option.getCurrentCellIndex();
    }
    
    public PlacementOptionView getCurrentOption() {
        return (PlacementOptionView) mContainer.getChildAt(mCurrentOptionIndex);
    }

    /**
     * Every option is unselected and reset to index 0 first, so only one cell is selected across
     * all options. Colors are not changed.
     */
    public void setCellSelected(int opIndex, int cellIndex) {
        // unselect all cells in all options
        int N = mContainer.getChildCount();
        for (int i = 0; i < N; ++i) {
            PlacementOptionView option = (PlacementOptionView) mContainer.getChildAt(i);
            option.unselectAllCells(true);
        }
        // select the given cell in the given option
        PlacementOptionView option = (PlacementOptionView) mContainer.getChildAt(opIndex);
        option.selectCell(cellIndex);
        
        mCurrentOptionIndex = opIndex;

    }

    public void setColor(int opIndex, int cellIndex, int newColor) {
        PlacementOptionView option = (PlacementOptionView) mContainer.getChildAt(opIndex);
        option.setColor(cellIndex, newColor);
    }
    
    public void setProductCategory(int category) {
        mCategory = category;
    }
    public int getProductCategory() {
        return mCategory;
    }
    
    /**
     * Clears all colors and selection state in every cell in every option.
     * Also sets the first cell in the first option as selected.
     */
    public void reset() {
        int N = mContainer.getChildCount();
        for(int i = 0; i < N; ++i) {
            PlacementOptionView option = (PlacementOptionView) mContainer.getChildAt(i);
            option.reset();
        }
        
        mCurrentOptionIndex = 0;
        // At least one option must exist, or getCurrentOption returns null here.
        getCurrentOption().getCurrentCell().setSelected(true);
        
        scrollTo(0, getBottom());
        
    }
    
    
    /**
     * Handles the selection of a new option.
     * @param viewFocused   The view for the option that was selected.
     * @param curCellIndex  The index of the cell in that option that was selected.
     * @param isCellClick   Whether the cell was clicked, alternatively, the cell would have been click
     *                      as a result of the image behind it being clicked.
     */
    private void onOptionSelected(PlacementOptionView viewFocused, int curCellIndex, boolean isCellClick) {
        // The option has already updated its own cell selection before calling here.
        int nextOptionIndex = mContainer.indexOfChild(viewFocused);
        PlacementOptionView curOption = (PlacementOptionView) mContainer.getChildAt(mCurrentOptionIndex);
        PlacementOptionView nextOption = ((PlacementOptionView) mContainer.getChildAt(nextOptionIndex));
        
        // if we selected a different cell in the SAME treatment
        if(mCurrentOptionIndex==nextOptionIndex) {
            // if the cell was not directly clicked, move to next cell
            if(!isCellClick) {
                // An image click moves to the next cell. A cell click needs nothing more, because
                // the clicked cell is already selected.
                curOption.goToNextCell();
            }
        }
        else {
            // remember the old colors
            int[] curColors = curOption.getColors();
            
            // clear all the old colors
            curOption.clearAllCells();
            curOption.unselectAllCells(true);
            
            // put the old colors into the new option
            nextOption.setColors(curColors);
            
            // update the current option index
            int oldIndex = mCurrentOptionIndex;
            mCurrentOptionIndex = nextOptionIndex;
            
            // notify delegate
            if(delegate != null) {
                // The index is updated before the delegate is told, so getCurrentOptionIndex
                // already gives the new option.
                delegate.onOptionChanged(this, nextOptionIndex, oldIndex);
            }
        }
    }
    
    @Override
    public void onCellClicked(PlacementOptionView caller, int curCellIndex) {
        onOptionSelected(caller, curCellIndex, true);

    }

    @Override
    public void onImageClicked(PlacementOptionView caller, int curCellIndex) {
        onOptionSelected(caller, curCellIndex, false);
        
    }

}
