/*
 * An overlay layout that puts one editable, styled text box over a background bitmap and lets the
 * user drag, rotate and pinch-scale it. addEditText clears earlier items, then either builds a
 * configured EditText or adopts a given one. It records a TextViewParams snapshot keyed by the
 * view's tag, and a built EditText gets a touch listener for one-finger drag and two-finger
 * rotate/scale. onTouchEvent handles touches outside the text: a tap ends editing, a horizontal
 * swipe goes to the callback, and a two-finger gesture picks the item whose stored midpoint is
 * nearest. Both paths share the pointer ids and the rotationAngle, defaultAngle, scaleFactor,
 * previousDistance and textSize fields, and write the result back with updateTextParams when a
 * finger lifts.
 */
package com.bokecc.tinyvideo.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.model.TextStyle;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AddTextViewLayout extends RelativeLayout {
    /**
     * 该类职责：自定义的添加文字的layout
     * 对上提供的API有添加文字，传入配置好的EditText，背景，字体，阴影，字号，颜色
     * 传入后便可在视频上增加一个特定样式的文字
     * 原理：使用RelativeLayout来布置多个EditText,再将Layout覆盖到视频上
     * 另外还有一些手势监听。
     */
    private Context mContext;
    private String logTag = "AddTextViewLayout";
    /**
     * Replaced by the EditText a touch lands on, by the nearest item in a two-finger layout
     * gesture, and by addEditText. It starts as the hidden placeholder from initViews, so calls
     * made before any add do not see null.
     */
    private EditText currentEditText; //当前打开的EditText
    /**
     * editTexts and textParamsList are kept index-parallel: addEditText appends to both in the
     * same order and removeAllEditTexts clears both. That is why nearestIndex, chosen over
     * textParamsList, can index editTexts.
     */
    private List<EditText> editTexts; //一个EditText列表
    private List<TextViewParams> textParamsList;//参数列表
    /**
     * Pixel size of 1sp on this device, measured once. Dividing a pixel getTextSize() by it gives
     * sp; for example, at 3px per sp, a 60px text is 20sp.
     */
    private double baseTextSize = 1;//固定基准字体大小，用于换算文字的真实大小
    /**
     * Current text size in sp, multiplied by each pinch step in scaleTextSize; 0 means it has not
     * been read from a view yet.
     */
    private float textSize = 0;
    /**
     * Pointer ids use -1 for "no pointer"; the two-finger code runs only when both ids of a pair
     * are set.
     */
    private int primaryPointerId; //贴图的第一触点Id
    private int secondaryPointerId;
    private int listenerPrimaryPointerId; //EditText触摸监听的第一触点Id
    private int listenerSecondaryPointerId;
    float touchOffsetX; // 点击时距离View左上角x的偏移量
    float touchOffsetY; // 距离View左上角y的偏移量
    float listenerOffsetX; //触屏点与邻接View左上角点的快照偏差X轴
    float listenerOffsetY;//触屏点与邻接View左上角点的快照偏差Y轴
    float centerOffsetX; //双指中点偏移量 X
    float centerOffsetY;// Y
    /**
     * Offset from the two-finger midpoint to the EditText's top-left, taken when the second finger
     * lands, so the box follows the midpoint without jumping.
     */
    float pivotOffsetX; //双指缩放中心点偏移量 X
    float pivotOffsetY; // Y
    /**
     * rotationAngle is defaultAngle plus the angle turned in the current gesture. defaultAngle is
     * loaded from the stored params or from the view at gesture start, so rotation accumulates
     * across gestures instead of restarting at 0.
     */
    private float rotationAngle;
    private float defaultAngle; //默认的角度
    private float editX,editY;
    private int editWidth,editHeight;
    private boolean isDragging = false;
    private float listenerPointer1StartX;
    private float listenerPointer1StartY;
    private float listenerPointer2StartY;
    private float pointer1StartX,pointer1StartY,pointer2StartX,pointer2StartY;
    /**
     * Finger spacing at the last applied scale step; scaleFactor is the ratio of the new spacing
     * to it, so each step scales incrementally.
     */
    private float previousDistance;
    private float scaleFactor;
    private float listenerPointer2StartX;
    private float downX,downY,downRawX,downRawY;
    /**
     * Index of the item nearest the two-finger midpoint; it is used for both editTexts and
     * textParamsList.
     */
    private int nearestIndex; //最近的index
    /**
     * 1 means vertical text with one glyph per line; any other value means horizontal text up to
     * nine glyphs wide. It is copied from addEditText for later use by scaleTextSize.
     */
    private int textOrientation;
    /**
     * True from ACTION_DOWN until a second finger lands; ACTION_UP treats the gesture as a tap or
     * swipe only while it is still true.
     */
    private boolean isSingleTouch;
    /**
     * The listener's tap detection: both flags are cleared when a second finger lands, and
     * isTapCandidate is also cleared once the finger drifts more than 2px.
     */
    private boolean isListenerTouching;
    private boolean isTapCandidate = true;
    private List<Double> distances;//当前双指中点与textParamsList中各中点之间的距离
    private AddTextViewTouchCallback touchCallback;
    /**
     * Latest event seen by the layout. Because onInterceptTouchEvent runs before the child gets an
     * event, this holds layout-space coordinates that the EditText listener reads.
     */
    private MotionEvent lastEvent;

    /**
     * May be left null; every use of touchCallback below checks for null first.
     */
    public void setMyAddTextViewTouchCallBack(AddTextViewTouchCallback callback){
        touchCallback = callback;
     }
    public AddTextViewLayout(Context context) {
        this(context,null);
    }
    public AddTextViewLayout(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }
    /**
     * Measures the sp-to-pixel base, then creates the lists and the hidden placeholder EditText.
     */
    public AddTextViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        measureBaseTextSize();
        initViews();
    }
    /**
     * setTextSize(float) reads its value as sp and getTextSize returns pixels, so the result is
     * pixels per sp.
     */
    private void measureBaseTextSize(){
        TextView textView = new TextView(mContext);
        textView.setTextSize(1);
        baseTextSize = textView.getTextSize();
    }

    /**
     * Counts the items added by addEditText, not child views; the placeholder from initViews is
     * not in the list. Because addEditText clears everything first, the count is 0 or 1.
     */
    public int getViewSize(){
        return editTexts.size();
    }

    /**
     * The placeholder is GONE and is not added to editTexts, so it is never chosen by the
     * nearest-item search.
     */
    private void initViews() {
        primaryPointerId = -1;
        secondaryPointerId = -1;
        listenerPrimaryPointerId = -1;//初始化
        listenerSecondaryPointerId = -1;
        editTexts = new ArrayList<>();
        textParamsList = new ArrayList<>();
        distances = new ArrayList<>();
        currentEditText = new EditText(mContext);
        currentEditText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        currentEditText.setVisibility(GONE);
        addView(currentEditText);//开始时就默认有一个View
    }


    /**
     * Records every event passing through the layout, including those headed to a child EditText,
     * then keeps the default interception.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        lastEvent = event;
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lastEvent = event;
        // Filled in lazily, in sp, from the current text the first time the layout is touched
        // while it is 0.
        if (textSize == 0 && currentEditText != null){
            textSize = (float) (currentEditText.getTextSize()/baseTextSize);
        }
        // Masking strips the pointer-index bits, so POINTER_DOWN and POINTER_UP match for any
        // finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                isSingleTouch = true;
                downX = event.getX();
                downY = event.getY();
                downRawX = event.getX();
                downRawY = event.getY();
                primaryPointerId = event.getPointerId(event.getActionIndex());
                if (currentEditText != null){
                    editWidth = currentEditText.getWidth();
                    editHeight = currentEditText.getHeight();
                    editX =  currentEditText.getX();
                    editY = currentEditText.getY();
                    if (event.getX() <= editX + editWidth
                            && event.getX() >= editX
                            && event.getY() <= editY + editHeight
                            && event.getY() >= editY){ //在当前EditText框内才生效
                        touchOffsetX = event.getX() - editX;
                        touchOffsetY = event.getY() - editY;
                    }
                }
                break;
            case MotionEvent.ACTION_UP://单指触碰后取消
                if (isSingleTouch){
                    // A total movement under 10px counts as a tap outside the text. It ends
                    // editing: focus and cursor are cleared, the keyboard is hidden, and the item
                    // is dropped if its text is empty.
                    if (getDistance(downX,downY,event.getX(),event.getY())<10){
                        currentEditText.clearFocus();
                        currentEditText.setCursorVisible(false);
                        setSoftInputVisible(currentEditText,false);
                        removeIfEmpty();
                    } else {//监听滑动
                        if (touchCallback != null){
                            // A swipe is reported only when horizontal travel exceeds vertical
                            // travel; vertical swipes report nothing. For example, down at
                            // (100,200) and up at (300,220) gives 200 > 20 with downX < upX, so
                            // onSwipe(0) fires.
                            if (Math.abs(downX-event.getX()) > Math.abs(downY-event.getY())){ //横向滑动
                                if (downX < event.getX()){
                                    Log.d(logTag,"你应该是在右滑吧");
                                    touchCallback.onSwipe(0);//右滑
                                } else {
                                    Log.d(logTag,"你应该是在左滑吧");
                                    touchCallback.onSwipe(1);//左滑
                                }
                            }
                        }

                    }
                }
                primaryPointerId = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // The layout acts on moves only during a two-finger gesture started by
                // ACTION_POINTER_DOWN; one-finger moves here are ignored.
                if (currentEditText == null || primaryPointerId == -1 || secondaryPointerId == -1) {
                    break;
                }
                float pointer1X1 = event.getX(event.findPointerIndex(primaryPointerId));
                float pointer1Y1 = event.getY(event.findPointerIndex(primaryPointerId));
                float pointer2X1 = event.getX(event.findPointerIndex(secondaryPointerId));
                float pointer2Y1 = event.getY(event.findPointerIndex(secondaryPointerId));
                // getAngle measures how far the line between the two fingers has turned since the
                // second finger landed. Adding defaultAngle continues from the item's stored
                // rotation.
                rotationAngle = getAngle(pointer2StartX,pointer2StartY,pointer1StartX,pointer1StartY,pointer2X1,pointer2Y1,pointer1X1,pointer1Y1) ;
                rotationAngle += defaultAngle;//加上默认旋转角度
                currentEditText.setRotation(rotationAngle);//旋转角度
                // Text is rescaled only when the spacing has changed by more than 1px since the
                // last applied step, and previousDistance then moves with it. Example: 200 to 210
                // gives a factor of 1.05, so 20sp becomes 21sp and the baseline becomes 210; a
                // spacing of 200.5 changes nothing.
                float newDistance = getPointerDistance(event,primaryPointerId,secondaryPointerId);
                scaleFactor = newDistance / previousDistance; //缩放因子
                if (newDistance > previousDistance+1){
                    scaleTextSize(scaleFactor);
                    previousDistance = newDistance;
                }
                if (newDistance < previousDistance -1 ){
                    scaleTextSize(scaleFactor);
                    previousDistance = newDistance;
                }
                break;
            // Clearing both ids makes later moves a no-op until a new gesture sets them again.
            case MotionEvent.ACTION_CANCEL:
                primaryPointerId = -1;
                secondaryPointerId = -1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                isSingleTouch = false;
                // The finger at the action index is the one that just landed; both fingers' start
                // positions are snapshotted for the angle and midpoint maths.
                secondaryPointerId = event.getPointerId(event.getActionIndex());
                pointer1StartX = event.getX(event.findPointerIndex(primaryPointerId));
                pointer1StartY = event.getY(event.findPointerIndex(primaryPointerId));
                pointer2StartX = event.getX(event.findPointerIndex(secondaryPointerId));
                pointer2StartY = event.getY(event.findPointerIndex(secondaryPointerId));
                if (textParamsList == null || textParamsList.isEmpty()) {
                    break;
                }
                distances.clear();
                //遍历找距离最短
                for (int i = 0; i < textParamsList.size(); i++){
                    distances.add(getPointDistance(getMidPoint((int)pointer2StartX,(int)pointer2StartY,(int)pointer1StartX,(int)pointer1StartY)
                            ,textParamsList.get(i).getMidPoint()));
                }
                // Linear minimum search; the strict comparison keeps the earlier index on ties.
                if (editTexts != null && !editTexts.isEmpty()){
                    double nearestDistance = distances.get(0);
                    nearestIndex = 0;
                    for (int i = 1;i<distances.size();i++){
                        if (nearestDistance > distances.get(i)){
                            nearestDistance = distances.get(i);
                            nearestIndex = i;
                        }
                    }
                    currentEditText = null;
                    currentEditText = editTexts.get(nearestIndex);
                    //确定了当前的editText
                    centerOffsetX = getMidPoint((int)pointer2StartX,(int)pointer2StartY,(int)pointer1StartX,(int)pointer1StartY).x - currentEditText.getX() ;
                    centerOffsetY = getMidPoint((int)pointer2StartX,(int)pointer2StartY,(int)pointer1StartX,(int)pointer1StartY).y - currentEditText.getY() ;
                    // The baseline spacing for the first scale step of this gesture.
                    previousDistance = getPointerDistance(event,primaryPointerId,secondaryPointerId);
                    // Loads the chosen item's stored rotation, size and scale, so the gesture
                    // starts from where the last one ended. The item's tag must match a stored
                    // entry.
                    setEditTextParams(findTextParams(currentEditText));
                }
                //计算当前双指中点位置与各textParams中点的距离，取最小者定为当前选中目标
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // If the lifting finger was the primary one, the finger left at the other of
                // indices 0 and 1 becomes primary. Clearing the secondary id ends rotate and
                // scale, and the chosen item's stored params are refreshed from its view.
                if (event.getPointerId(event.getActionIndex()) == primaryPointerId) primaryPointerId = event.getPointerId(event.getActionIndex() == 0 ? 1 : 0);
                secondaryPointerId = -1;
                if (editTexts != null && !editTexts.isEmpty()){
                    updateTextParams(editTexts.get(nearestIndex),rotationAngle,scaleFactor);//更新角度，缩放因子
                }
        }
        return true;
    }
    /**
     * Wrapping the bitmap with the resources applies the display density; setBackground needs API
     * 16.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setBackGroundBitmap(Bitmap bitmap){
        setBackground(new BitmapDrawable(mContext.getResources(), bitmap));
    }



    /**
     * removeAllViews also removes the placeholder and any other children, while currentEditText
     * still refers to the removed view.
     */
    public void removeAllEditTexts(){
        removeAllViews();
        distances.clear();
        editTexts.clear();
        textParamsList.clear();
    }

    /**
     * Only the current item's text is checked, but every item is removed. The callback fires
     * before the removal.
     */
    public void removeIfEmpty(){
        if (TextUtils.isEmpty(currentEditText.getText().toString())){
            if (touchCallback != null){
                touchCallback.onEmptyTextRemoved();
            }
            removeAllEditTexts();
        }
    }

    /**
     * Euclidean pixel distance between two pointers found by id. Any exception leaves the result
     * at 0.
     */
    private float getPointerDistance(MotionEvent event, int pointer1Id, int pointer2Id) {
        // Calculate distance between two pointers
        float dx = 0,dy = 0;
        float distance = 0;
        try {
            int pointer1Index = event.findPointerIndex(pointer1Id);
            int pointer2Index = event.findPointerIndex(pointer2Id);
            dx = event.getX(pointer1Index) - event.getX(pointer2Index);
            dy = event.getY(pointer1Index) - event.getY(pointer2Index);
            distance = (float) Math.sqrt(dx * dx + dy * dy); // 距离
        }catch (Exception e){
            e.printStackTrace();
        }
        return distance; // 返回距离值
    }

    private double getPointDistance(Point p1,Point p2){
        double distance = 0;
        double deltaX = p1.x - p2.x;
        double deltaY = p1.y - p2.y;
        distance = Math.sqrt(deltaX*deltaX + deltaY*deltaY);
        return distance;
    }

    private double getDistance(float x1,float y1,float x2,float y2){
        double distance;
        distance = 0;
        double deltaX = x1 - x2;
        double deltaY = y1 - y2;
        distance = Math.sqrt(deltaX*deltaX + deltaY*deltaY);
        return distance;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }


    /**
     * Finds the entry whose tag string equals the view's tag and replaces it with a fresh snapshot
     * of the view's live position, size, center and text. It also resets the textSize field, so
     * the next gesture starts from the view's real size. If no entry matches, nothing changes.
     */
    private void updateTextParams(EditText content,float angle,float scaleFactor){
        for (int i = 0;i< textParamsList.size(); i++){
            TextViewParams params = new TextViewParams();
            if (content.getTag().toString().equals(textParamsList.get(i).getTag())){
                params.setRotation(angle);
                params.setTextSize((float) (content.getTextSize()/baseTextSize));
                params.setMidPoint(getViewCenter(content));
                params.setScale(scaleFactor);
                textSize = (float) (content.getTextSize()/baseTextSize);
                params.setWidth(content.getWidth());
                params.setHeight(content.getHeight());
                params.setPosX(content.getX());
                params.setPosY(content.getY());
                params.setTag(textParamsList.get(i).getTag());
                params.setContent(content.getText().toString());
                params.setTextColor(content.getCurrentTextColor());
                textParamsList.set(i,params);
                break;
            }
        }
    }

    /**
     * The tag must be a Long, as addEditText sets it. The stored rotation ends up as the current
     * rotationAngle, because the later setRotation overrides the first. For a newly created view
     * this runs before addView and layout, so width and height are 0 and the midpoint is just the
     * position until updateTextParams refreshes it.
     */
    private void addTextParams(TextView content){
        if(content == null) return;
        TextViewParams params = new TextViewParams();
        params.setRotation(0);
        params.setTextSize((float) (content.getTextSize()/baseTextSize));
        params.setPosX(content.getX());
        params.setPosY(content.getY());
        params.setWidth(content.getWidth());
        params.setHeight(content.getHeight());
        params.setContent(content.getText().toString());
        params.setMidPoint(getViewCenter(content));
        params.setScale(1);
        params.setTag(String.valueOf(((Long) content.getTag()).longValue()));
        params.setRotation(rotationAngle);
        params.setTextColor(content.getCurrentTextColor());
        textParamsList.add(params);
    }

    /**
     * Returns null when no entry has the view's tag.
     */
    private TextViewParams findTextParams(EditText content){
        TextViewParams textViewParams = null;
        for (int i= 0;i<textParamsList.size();i++){
            if (textParamsList.get(i).getTag().equals(String.valueOf(((Long)content.getTag()).longValue()))){
                textViewParams = textParamsList.get(i);
                break;
            }
        }
        return textViewParams;
    }

    /**
     * defaultAngle takes the stored rotation, so angles measured in the new gesture are added onto
     * it.
     */
    private void setEditTextParams(TextViewParams params){
        scaleFactor = params.getScale();//缩放因子
        textSize = params.getTextSize();
        rotationAngle = params.getRotation(); //角度
        defaultAngle = rotationAngle;
        Log.d(logTag,"defaultAngle " + defaultAngle);
    }

    /**
     * Integer midpoint, which truncates: (101+200)/2 gives 150.
     */
    private Point getMidPoint(int x1,int y1,int x2,int y2){
        return new Point((x1+x2)/2 ,(y1+y2)/2);
    }

    /**
     * Center of the unrotated bounds, in the parent's coordinates; a null view gives (0,0).
     */
    private Point getViewCenter(View v){
        Point point = new Point();
        if (v != null){
            float x = v.getX();
            float y = v.getY(); //此处为相对直接父容器的x，y
            point.set((int)(x+v.getWidth()/2),(int)(y+v.getHeight()/2));
            return point;
        } else {
            point.set(0,0);
        }
        return point;
    }
    /**
     * setTextSize(float) reads the value as sp. The max width is one glyph of the scaled paint
     * plus horizontal padding for a vertical text, so it wraps one character per line, and nine
     * glyphs for a horizontal one, as addEditText sets it.
     */
    private void scaleTextSize(float rate){
       // The size compounds over steps: at 20sp, factors of 1.05 and then 1.1 give 23.1sp.
       textSize *= rate;
        currentEditText.setTextSize(textSize);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
       // Measured after setTextSize, so the glyph width matches the new size.
       float textWidth = currentEditText.getPaint().measureText("好");// 计算文字缩放后的宽
        currentEditText.setMaxWidth((int) (textWidth * (textOrientation == 1 ? 1 : 9)) + currentEditText.getPaddingLeft() + currentEditText.getPaddingRight()); //最大宽度为一个字（横排9个字）的宽度加padding

   }

    /**
     * Hiding uses the view's window token, so it needs the view to still be attached.
     */
    private void setSoftInputVisible(View view,boolean visible){
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible){
            imm.showSoftInput(view,InputMethodManager.SHOW_FORCED);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
    }

    /**
     * Takes atan2 of the vector between the two points, at the start and now, and converts the
     * difference to degrees in [-180,180], negated. Callers pass the second finger first; this
     * flips both vectors equally, so the difference is unchanged. Example: a start vector along +x
     * (0°) and a current one along +y (90°, downward on screen) give 0-90 = -90, returned as +90,
     * a clockwise turn for setRotation.
     */
    private float getAngle(float xTouchPointer1Start, float yTouchPointer1Start, float xTouchPointer2Start,
                           float yTouchPointer2Start, float xTouchPointer1Move, float yTouchPointer1Move,
                           float xTouchPointer2Move, float yTouchPointer2Move) {
        float xTouchFirstPointer = (float)Math.atan2(yTouchPointer1Start - yTouchPointer2Start, xTouchPointer1Start - xTouchPointer2Start);
        float xTouchSecondPointer = (float)Math.atan2(yTouchPointer1Move - yTouchPointer2Move, xTouchPointer1Move - xTouchPointer2Move);
        float angle = ((float)Math.toDegrees(xTouchFirstPointer - xTouchSecondPointer)) % 360;
        // After % 360 the value lies in (-360,360); these two steps fold it into [-180,180], so
        // 270 becomes -90.
        if (angle < -180.f) angle += 360.0f;
        if (angle > 180.f) angle -= 360.0f;
        return -angle;
    }





    public class TextViewParams{
        /**
         *  该类职责：在ActionDown时流入的模版数据
         *  在ActionUp后流出的数据
         *  核心作用1. 保证旋转的连贯性（不修复会导致每次上一次的缩放和旋转作用到下一次），所以每次旋转需在原来的基底上进行
         *         2. 保证缩放的连贯性，原因同1.
         */
        private String tag;
        /**
         * Size in sp (pixel size divided by baseTextSize), restored into the textSize field when a
         * gesture picks this item.
         */
        private float textSize;
        /**
         * Center in layout coordinates, compared with the two-finger midpoint to choose the
         * nearest item.
         */
        private Point midPoint;
        private float rotation;
        /**
         * Last step ratio applied, which setEditTextParams loads back into scaleFactor.
         */
        private float scale;
        private String content;
        private int textColor;
        private int width;
        private int height;
        private float posX;
        private float posY;
        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public float getTextSize() {
            return textSize;
        }

        public void setTextSize(float textSize) {
            this.textSize = textSize;
        }

        public Point getMidPoint() {
            return midPoint;
        }

        public void setMidPoint(Point midPoint) {
            this.midPoint = midPoint;
        }

        public float getRotation() {
            return rotation;
        }

        public void setRotation(float rotation) {
            this.rotation = rotation;
        }

        public float getScale() {
            return scale;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public void setContent(String content){
            this.content = content;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }
        public void setPosX(float x){
            this.posX = x;
        }

        public void setPosY(float y) {
            this.posY = y;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

        @Override
        public String toString() {
            return "TextViewParams{" +
                    "tag='" + tag + '\'' +
                    ", textSize=" + textSize +
                    ", midPoint=" + midPoint +
                    ", rotation=" + rotation +
                    ", scale=" + scale +
                    ", content='" + content + '\'' +
                    ", width=" + width +
                    ", height=" + height +
                    ", x=" + posX +
                    ", y=" + posY +
                    ", textColor=" + textColor +
                    '}';
        }
    }


    /**
     * Unpacks a TextStyle into addEditText's positional arguments; the model must not be null.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void addEditTextFromModel(EditText editText, String text, TextStyle model){
        addEditText(editText,text, model.getPositionX(),model.getPositionY(),
                model.getTextColorRes(),model.getTextSize(),model.getMaxLength(),
                model.getBackgroundRes(),model.getCursorRes(),model.getOrientation(),
                model.getPaddingLeft(),model.getPaddingTop(),model.getPaddingRight(),model.getPaddingBottom(),model.getTypeface(),model.isShadowEnabled());
    }
    /**
     * Clears every earlier item first, so the layout holds at most one. With a null editText, it
     * builds a styled one that has the touch listener; a size of 0 falls back to 20sp. A given
     * EditText only gets its text and color set and no listener; its tag must be a Long for
     * addTextParams.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void addEditText(EditText editText,final String text, float posX,
                            float posY, int textColor, float textSize,
                            float rotation, int backgroundRes,
                            int cursorDrawableRes,
                            int orientation,
                            int paddingLeft,
                            int paddingTop,
                            int paddingRight,
                            int paddingBottom,
                            Typeface typeface,
                            boolean enableShadow) {

        removeAllEditTexts();//移除原有的editText以及对应的参数

        if (editText == null) {
            float size = 20;
            if (textSize != 0){
                size = textSize;
            }
            // If the previous item has non-empty text, that text wins over the argument, so
            // restyling keeps what the user typed. For example, with "hi" typed and "" passed, the
            // new box shows "hi".
            String tempText = text;
            if (currentEditText != null && !TextUtils.isEmpty(currentEditText.getText().toString())) {
                tempText = currentEditText.getText().toString();
            }
            currentEditText = new EditText(mContext);
            // The creation time in milliseconds, a Long, becomes the tag that keys this item's
            // TextViewParams.
            currentEditText.setTag(System.currentTimeMillis());
            currentEditText.setText(tempText); //这里拿到text
            currentEditText.setTextSize(size);
            // textColor is a color resource id, here and in the branch that reuses a given
            // EditText.
            currentEditText.setTextColor(mContext.getResources().getColor(textColor));
            currentEditText.setRotation(rotation);
            if (typeface != null){
                currentEditText.setTypeface(typeface);
            }

            // A backgroundRes of -1 means no background: the box is full width and multi-line.
            // With a background, the box wraps its content, is single-line and accepts 9
            // characters.
            if (backgroundRes != -1) {//有背景图时单行显示
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                currentEditText.setLayoutParams(params);
                currentEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)}); //限制9个字
                currentEditText.setSingleLine(true); //最多一行
                currentEditText.setBackground(new BitmapDrawable(mContext.getResources(), BitmapFactory.decodeResource(mContext.getResources(), backgroundRes))); //图片
            } else {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                currentEditText.setLayoutParams(params);
                currentEditText.setSingleLine(false);
                currentEditText.setBackground(null);
            }

            // Padding arguments are in dp and are converted with the display density. Example:
            // 10dp left and right at density 2 add 40px to the maximum width.
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Measured after the size and typeface are set, so it is the rendered width of one
            // glyph.
            float wordWidth = currentEditText.getPaint().measureText("好");//单字宽度
            textOrientation = orientation;
            if (orientation == 1){
                // Vertical text overrides the single-line set by the background branch; a maximum
                // width of one glyph forces one character per line.
                currentEditText.setSingleLine(false); //每行一个字
                currentEditText.setMaxWidth((int) (wordWidth + (paddingLeft + paddingRight)*dm.density));
            } else {
                currentEditText.setMaxWidth((int) (wordWidth * 9 + (paddingLeft + paddingRight)*dm.density)); //增加padding对应最大宽度
            }
            currentEditText.setPadding((int)(paddingLeft*dm.density),//最大9个字 padding单位换算dp
                    (int)(paddingTop*dm.density),
                    (int)(paddingRight*dm.density),
                    (int)(paddingBottom*dm.density));
            currentEditText.requestFocus();

            if (enableShadow) {
                currentEditText.setShadowLayer(2.5f, 0, 2, mContext.getResources().getColor(R.color.black));
            }

            currentEditText.setCursorVisible(true);

            setSoftInputVisible(currentEditText,true);

            // 通过反射设置光标样式
            try {
                Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
                field.setAccessible(true);
                field.set(currentEditText,cursorDrawableRes);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            currentEditText.setGravity(Gravity.CENTER);
            // The view is not laid out yet, so its width and height are 0 and it is placed at
            // (posX, posY).
            currentEditText.setX(posX - currentEditText.getWidth() );
            currentEditText.setY(posY - currentEditText.getHeight());
            currentEditText.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Whichever box was touched becomes the target of the shared gesture fields
                    // and of later finishEditing calls.
                    currentEditText = (EditText) v; // 当前操作的View是点击的那个EditText
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            isListenerTouching = true;
                            isTapCandidate = true; // 点击候选者
                            downX = event.getX();
                            downY = event.getY();
                            listenerPrimaryPointerId = event.getPointerId(event.getActionIndex());
                            editWidth = currentEditText.getWidth();
                            editHeight = currentEditText.getHeight();
                            // Drag offsets are taken from lastEvent, which is in layout
                            // coordinates, so they are comparable with the box's X and Y.
                            if (lastEvent != null) {
                                // The drag offset is taken from lastEvent, which the layout sets as
                                // each touch passes it, so positions are in layout coordinates. The
                                // event passed here is in the EditText's own coordinates.
                                listenerOffsetX = lastEvent.getX() - currentEditText.getX(); //计算偏差量
                                listenerOffsetY = lastEvent.getY() - currentEditText.getY();

                            }
                            // Enables one-finger dragging; a second finger turns it off for the
                            // rest of the gesture.
                            isDragging = true;
                            break;
                        case MotionEvent.ACTION_UP:
                            // The final position, angle and scale are saved on every lift. The
                            // keyboard opens only for a clean tap: no second finger and no drift
                            // over 2px.
                            if (touchCallback != null){
                                touchCallback.onEditTextTouched(); //通知正在编辑中
                            }
                            listenerPrimaryPointerId = -1;
                            //更新该位移信息
                            updateTextParams((EditText)v,rotationAngle,scaleFactor);
                            if (isListenerTouching && isTapCandidate) {//偏差不超过2px即为点击，触发输入框
                                currentEditText.requestFocus();
                                currentEditText.setCursorVisible(true);
                                setSoftInputVisible(currentEditText,true);
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // The new position is the finger position minus the grab offset, so
                            // the same point of the box stays under the finger. With an offset of
                            // (30,10) and the finger at (200,300), the box moves to (170,290).
                            if (isDragging && lastEvent != null) {
                                currentEditText.setX(lastEvent.getX() - listenerOffsetX);
                                currentEditText.setY(lastEvent.getY() - listenerOffsetY);
                                if (touchCallback != null){
                                    touchCallback.onEditTextMoved(currentEditText);
                                }
                            }
                            if (getDistance(downX,downY,event.getX(),event.getY()) > 2){
                                isTapCandidate = false; //曾经超出2px的漂移
                            }
                                // The rest of the move handling runs only while two listener
                                // pointers are tracked.
                                if (listenerPrimaryPointerId == -1 || listenerSecondaryPointerId == -1 || lastEvent == null) {
                                    break;
                                }

                                float listenerPointer1X = lastEvent.getX(event.findPointerIndex(listenerPrimaryPointerId));
                                float listenerPointer1Y = lastEvent.getY(event.findPointerIndex(listenerPrimaryPointerId));
                                float listenerPointer2X = lastEvent.getX(event.findPointerIndex(listenerSecondaryPointerId));
                                float listenerPointer2Y = lastEvent.getY(event.findPointerIndex(listenerSecondaryPointerId));
                                // 双指中点减去按下时记录的偏移量
                                currentEditText.setX(getMidPoint((int) listenerPointer2X, (int) listenerPointer2Y, (int) listenerPointer1X, (int) listenerPointer1Y).x - pivotOffsetX);
                                currentEditText.setY(getMidPoint((int) listenerPointer2X, (int) listenerPointer2Y, (int) listenerPointer1X, (int) listenerPointer1Y).y - pivotOffsetY);
                                // The rotation is the box's rotation when the second finger
                                // landed, plus the angle the finger line has turned since.
                                rotationAngle = defaultAngle + getAngle(listenerPointer2StartX, listenerPointer2StartY, listenerPointer1StartX, listenerPointer1StartY, listenerPointer2X, listenerPointer2Y, listenerPointer1X, listenerPointer1Y);
                                currentEditText.setRotation(rotationAngle);
                                // The same 1px dead band and incremental baseline as in the
                                // layout's own pinch handling.
                                float newDistance = getPointerDistance(event, listenerPrimaryPointerId, listenerSecondaryPointerId);
                                scaleFactor = newDistance / previousDistance;
                            if (newDistance > previousDistance+1){
                                scaleTextSize(scaleFactor);
                                previousDistance = newDistance;
                            }
                            if (newDistance < previousDistance -1 ){
                                scaleTextSize(scaleFactor);
                                previousDistance = newDistance;
                            }
                                if (touchCallback != null){
                                    touchCallback.onEditTextMoved(currentEditText);
                                }
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            // Marks the gesture as not a tap and not a drag. It snapshots both
                            // fingers, takes the box's current rotation as the base angle, records
                            // the midpoint-to-box offset and sets the baseline spacing.
                            if (lastEvent != null) {
                                isListenerTouching = false;
                                isTapCandidate = false;
                                listenerSecondaryPointerId = event.getPointerId(event.getActionIndex());
                                listenerPointer1StartX = lastEvent.getX(event.findPointerIndex(listenerPrimaryPointerId));
                                listenerPointer1StartY = lastEvent.getY(event.findPointerIndex(listenerPrimaryPointerId));
                                listenerPointer2StartX = lastEvent.getX(event.findPointerIndex(listenerSecondaryPointerId));
                                listenerPointer2StartY = lastEvent.getY(event.findPointerIndex(listenerSecondaryPointerId));
                                isDragging = false; // 多指触控 点击无效
                                defaultAngle = currentEditText.getRotation();
                                pivotOffsetX = getMidPoint((int)listenerPointer2StartX,(int)listenerPointer2StartY,
                                        (int)listenerPointer1StartX,(int)listenerPointer1StartY).x - currentEditText.getX() ;
                                pivotOffsetY = getMidPoint((int)listenerPointer2StartX,(int)listenerPointer2StartY,
                                        (int)listenerPointer1StartX,(int)listenerPointer1StartY).y - currentEditText.getY() ;
                                previousDistance = getPointerDistance(event, listenerPrimaryPointerId, listenerSecondaryPointerId);
                            }
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            // Same primary-finger promotion as in onTouchEvent; saving the params
                            // makes the next gesture start from this result.
                            if (event.getPointerId(event.getActionIndex()) == listenerPrimaryPointerId) listenerPrimaryPointerId = event.getPointerId(event.getActionIndex() == 0 ? 1 : 0);
                            listenerSecondaryPointerId = -1;
                            //更新textParams
                            updateTextParams((EditText)v,rotationAngle,scaleFactor);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            listenerPrimaryPointerId = -1;
                            listenerSecondaryPointerId = -1;
                            break;
                    }
                    return true;
                }
            });
            editTexts.add(currentEditText);
            addTextParams(currentEditText);//添加新参数
            addView(currentEditText);
            showSoftInput(); //弹编辑框
        } else {
            currentEditText = editText;
            currentEditText.setText(text);
            currentEditText.setTextColor(mContext.getResources().getColor(textColor));
            editTexts.add(currentEditText);
            addTextParams(currentEditText);
            addView(currentEditText);
        }

    }

    /**
     * Toggles the keyboard rather than showing it, so the result depends on whether the keyboard
     * is already up.
     */
    private void showSoftInput(){
        InputMethodManager im = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    /**
     * onSwipe gets 0 for a right swipe and 1 for a left swipe. onEditTextMoved fires on every drag
     * or two-finger move with the moved box. onEditTextTouched fires on every finger lift on a
     * box. onEmptyTextRemoved fires just before the items are cleared.
     */
    public interface AddTextViewTouchCallback{
        //0 右滑 1 左滑
        void onSwipe(int direction);
        void onEditTextMoved(TextView tv);
        void onEditTextTouched();
        void onEmptyTextRemoved();
    }
    @Override
    public void clearFocus(){
        currentEditText.clearFocus();
        currentEditText.setCursorVisible(false);
    }

    /**
     * The keyboard is hidden while the box is still attached and has a window token;
     * removeIfEmpty, which runs after, may detach it.
     */
    public void finishEditing() {
        //结束编辑，销毁隐藏光标
        clearFocus();
        setSoftInputVisible(currentEditText,false);
        removeIfEmpty();
    }
}
