/*
 * Pull-to-refresh and load-more ExpandableListView that also draws a pinned group header over its
 * rows. Scroll and layout callbacks ask the RefreshHeaderAdapter for the header state of the first
 * visible position, then move or fade the pinned view, and dispatchDraw paints it on top. Touch
 * events drive two state machines. Dragging down at the top grows an external header layout and,
 * past a threshold, calls Handler.upRefresh; tapping the footer or swiping up at the bottom calls
 * downRefresh. setAdapter and listViewInit must run before touch handling, and the owner calls
 * closeHeader or closeFooter when loading ends.
 */
package com.talvivan.scut.ui.history;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvivan.R;
import com.talvivan.scut.util.DateUtils;

/**
 * 扩展自ExpandableListView  实现了Header的随屏浮动效果,加入刷新状态的更改
 *
 */
public class PullToRefreshExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener,
        ExpandableListView.OnGroupClickListener
{

    private static final int MAX_ALPHA = 255;//最大透明度
    //当前ListView的各种状态
    private enum DListViewState {
        /**
         * Pull header moves NORMAL → PULL_REFRESH → RELEASE_REFRESH → LOADING and back to NORMAL;
         * the footer only toggles between NORMAL and LOADING.
         */
        LV_NORMAL, LV_PULL_REFRESH, LV_RELEASE_REFRESH, LV_LOADING, LV_OVER
    }

    //用于追踪当前状态
    private DListViewState listViewState = DListViewState.LV_NORMAL;
    /**
     * Kept apart from listViewState so a bottom load and a top refresh can be pending at the same
     * time.
     */
    private DListViewState footViewState = DListViewState.LV_NORMAL;
    private View headerView;// 固定显示的header布局
    private int headerViewWidth;// 固定显示的header宽度
    private int headerViewHeight; //固定显示的header高度
    /**
     * Same object as the list adapter, cast in setAdapter, so group counts and header state come
     * from one source.
     */
    private RefreshHeaderAdapter refreshHeaderAdapter;
    private boolean isScroller = true;//是否可以滑动
    private boolean firstItemIndex = false;//第一行是否显示
    private int startY;//向下拉的时候 当前的Y值
    /**
     * Pull distance, in offset units, beyond which releasing starts a refresh; converted by
     * PhoneUtil.dipTopx in listViewInit.
     */
    private int headViewHeight = 50;
    private int moveY;//移动的Y值
    /**
     * Set only while the first item is visible, so a drag counts as a pull only when it starts or
     * passes through the top of the list.
     */
    private boolean isRecord = false;//是否正在移动
    private Context context;
    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    private TextView headerTextView;
    private TextView headerTextView_date;
    private ProgressBar headerProgressBar;
    private ProgressBar footerProgressBar;
    private TextView footerTextView;
    private Handler handler;  // 按压刷新的回调监听器
    private int mOldState = -1;//隐藏header的参照状态标志（1、2）

    //标志位，标志header是否可见
    private boolean headerViewVisible;

    /**
     * Down coordinates are kept to test whether the matching ACTION_UP is a tap on the pinned
     * header.
     */
    private float downX;
    private float downY;
    private static final int RATIO = 2;//移动Y轴的倍率

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        registerListener();
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        registerListener();
    }

    public PullToRefreshExpandableListView(Context context) {
        super(context);
        this.context = context;
        registerListener();
    }

    /**
     * 设置固定的headerView  必须实现interface RefreshHeaderAdapter
     *
     * @param view 设置的View
     */
    public void setHeaderView(View view) {
        // The pinned view is never added as a child; it is measured, laid out and drawn by hand in
        // onMeasure, onLayout and dispatchDraw. Fading edges are turned off so they don't blend
        // over it.
        headerView = view;
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        if (headerView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    /**
     * 注册监听器
     */
    private void registerListener() {
        // The list listens to its own scroll and group clicks, so callers who set their own
        // listeners replace the pinned-header and toggle logic.
        setOnScrollListener(this);//滑动监听
        setOnGroupClickListener(this);//点击监听
    }

    /**
     * 自定义的 GroupCkickListener 在用户点击某个 group 且其为固定的header时调用此方法
     */
    private void headerViewClick() {
        System.out.println("PullToRefreshExpandableListView    headerViewClick");
        // The pinned header always shows the group of the first visible row, so a tap on it acts
        // on that group.
        long packedPosition = getExpandableListPosition(getFirstVisiblePosition());
        int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
        if (refreshHeaderAdapter.getGroupClickStatus(groupPosition) == 1) {
            // 当用组头被点亮时 再次点击收拢组头
            this.collapseGroup(groupPosition);
            refreshHeaderAdapter.setGroupClickStatus(groupPosition, 0);
        } else {
            this.expandGroup(groupPosition);
            refreshHeaderAdapter.setGroupClickStatus(groupPosition, 1);
        }

        // Scrolls the toggled group's row to the top so the pinned header and the real row line up
        // again.
        setSelectedGroup(groupPosition);//设置选中Group
    }

    /**
     * 添加下拉刷新
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                doActionDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                moveY = (int) ev.getY();//获取纵坐标
                //禁止长按事件
                if (moveY - startY < 0.2) {
                    // moveY and startY are ints, so this branch runs only when the finger has not
                    // moved down; any downward move of one pixel or more turns long click off so a
                    // pull is not taken as a long press.
                    this.setLongClickable(true);
                } else {
                    this.setLongClickable(false);
                }
                doActionMove(ev);
                break;
            case MotionEvent.ACTION_UP:
                //使长按有效
                this.setLongClickable(true);
                doActionUp(ev);
                break;
            default:
                break;
        }

        //判断header是否可见
        if (headerViewVisible) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();

                    // Consuming a down inside the pinned header keeps the row drawn underneath
                    // from getting a press.
                    if (downX <= headerViewWidth && downY <= headerViewHeight) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    float x = ev.getX();
                    float y = ev.getY();
                    float absx = Math.abs(x - downX);
                    float absy = Math.abs(y - downY);
                    if (x <= headerViewWidth && y <= headerViewHeight) {
                        // A release inside the header that moved less than the header's own size
                        // counts as a tap; for a 480×60 header, any down-up pair inside it passes.
                        if (absx <= headerViewWidth && absy <= headerViewHeight) {
                            if (headerView != null)
                                headerViewClick();
                            return true;
                        }
                    }
                    break;
            }
        }
        // While the refresh header is open or loading, every event is consumed so the list can't
        // scroll under it; headerLayout must be set by listViewInit first.
        if (headerLayout.getHeight() > 0) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // Throws ClassCastException unless the adapter also implements RefreshHeaderAdapter.
        this.refreshHeaderAdapter = (RefreshHeaderAdapter) adapter;
    }

    /**
     * 组点击事件
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        // Expand state is tracked in the adapter as 0 or 1; any other value leaves the group
        // unchanged.
        if (refreshHeaderAdapter.getGroupClickStatus(groupPosition) == 0) {
            refreshHeaderAdapter.setGroupClickStatus(groupPosition, 1);
            parent.expandGroup(groupPosition);
            parent.setSelectedGroup(groupPosition);
        } else if (refreshHeaderAdapter.getGroupClickStatus(groupPosition) == 1) {
            refreshHeaderAdapter.setGroupClickStatus(groupPosition, 0);
            parent.collapseGroup(groupPosition);
        }
        // Returning true stops the default toggle, which would otherwise run after this one and
        // undo it.
        return true;
    }

    /**
     * 父类 onMeasure
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            // Uses the list's own specs, so the header is as wide as the list allows; the sizes
            // feed hit tests and manual layout.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerViewWidth = headerView.getMeasuredWidth();
            headerViewHeight = headerView.getMeasuredHeight();
        }
    }

    /**
     * 父类 onLayout 调整固定HeaderView的位置
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (refreshHeaderAdapter == null) {
            return;
        }
        // mOldState starts at -1, so the first layout always places the header; after that it is
        // re-laid only when the adapter's state changes.
        long flatPostion = getExpandableListPosition(getFirstVisiblePosition());
        int groupPos = ExpandableListView.getPackedPositionGroup(flatPostion);
        int childPos = ExpandableListView.getPackedPositionChild(flatPostion);
        int state = refreshHeaderAdapter.getRefreshHeaderState(groupPos, childPos);
        if (headerView != null && refreshHeaderAdapter != null && state != mOldState) {
            mOldState = state;
            headerView.layout(0, 0, headerViewWidth, headerViewHeight);
        }
        configureHeaderView(groupPos, childPos);
    }

    /**
     * 设置 固定的headerview ：控制PinnedHeader位置,数据并使其显示
     */
    public void configureHeaderView(int groupPosition, int childPosition) {
        // 如果没有设置固定的headerView或者 adapter 则返回
        if (headerView == null || refreshHeaderAdapter == null || ((ExpandableListAdapter) refreshHeaderAdapter).getGroupCount() == 0) {
            return;
        }

        // The adapter decides visibility from the first visible group and child; headerViewVisible
        // then gates both drawing and touch interception.
        int state = refreshHeaderAdapter.getRefreshHeaderState(groupPosition, childPosition);
        switch (state) {
            case RefreshHeaderAdapter.PINNED_HEADER_GONE:
                headerViewVisible = false;
                break;

            case RefreshHeaderAdapter.PINNED_HEADER_VISIBLE:
                refreshHeaderAdapter.configureRefreshHeader(headerView, groupPosition, childPosition, MAX_ALPHA);//固定不动
                // Relayout only if the header was left pushed up, so steady scrolling doesn't
                // relayout on each frame.
                if (headerView.getTop() != 0) {
                    headerView.layout(0, 0, headerViewWidth, headerViewHeight);
                }
                headerViewVisible = true;
                break;

            case RefreshHeaderAdapter.PINNED_HEADER_PUSHED_UP:
                View firstView = getChildAt(0);
                // The first visible row's bottom edge is where the next group starts pushing the
                // pinned header up.
                int bottom = firstView.getBottom();
                //获取固定布局的高度
                int headerHeight = headerView.getHeight();
                int y;
                int alpha;
                if (bottom < headerHeight) {
                    // 第一项底部低于header高度时，将header上推并按比例淡出
                    y = (bottom - headerHeight);
                    // Worked example: header height 100 and row bottom 40 give y = -60 and alpha =
                    // 255 × 40 / 100 = 102, so the header is drawn from -60 to 40 at about 40%
                    // opacity.
                    alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
                } else {
                    y = 0;
                    alpha = MAX_ALPHA;
                }
                refreshHeaderAdapter.configureRefreshHeader(headerView, groupPosition, childPosition, alpha);
                if (headerView.getTop() != y) {
                    // Height stays fixed; only the vertical shift y changes.
                    headerView.layout(0, y, headerViewWidth, headerViewHeight + y);
                }
                headerViewVisible = true;
                break;
        }
    }

    /**
     * 分发绘制View的时候绘制元素 (捕捉绘制时候的视图位置,绘制FixedHeaderView,在其他WIEW后绘制)
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerViewVisible) {
            // Drawn after the rows so it covers them.
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    /*
     * 滑动时调用此方法
     * param: firstVisibleitem 屏幕显示的第一项
     * totalItemCount 所有的数据项的总项添加总数
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        //在这里更新当前PinnedHeaderView中的内容
        //1.获取当前位置
        long flatPos = getExpandableListPosition(firstVisibleItem);
        //2.通过位置获得当前组与组中项的位置
        int groupPosition = ExpandableListView.getPackedPositionGroup(flatPos);
        int childPosition = ExpandableListView.getPackedPositionChild(flatPos);
        //3.更新PinnedView中的内容
        configureHeaderView(groupPosition, childPosition);
        // Position 0 at the top arms pull recording in doActionDown and doActionMove.
        if (firstVisibleItem <= 0) {
            firstItemIndex = true;
        } else {
            firstItemIndex = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * 设置回调监听器
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * ListView初始化
     */
    public void listViewInit(LinearLayout topLayout, Handler handler) {
        // Runs the layout set-up before storing the callback.
        listViewInit(topLayout);
        setHandler(handler);
    }

    /**
     * 初始化ListView
     */
    public void listViewInit(LinearLayout topLayout) {
        this.headerLayout = topLayout;
        this.headerTextView = (TextView) headerLayout.findViewById(R.id.topLayoutTextView);
        this.headerTextView_date = (TextView) headerLayout.findViewById(R.id.topLayoutTextViewDate);
        this.headerProgressBar = (ProgressBar) headerLayout.findViewById(R.id.headerProgressBar);
        // Each call adds another footer and converts headViewHeight again, so this set-up is meant
        // to run once.
        this.footerLayout = getFooterLayout();
        this.addFooterView(footerLayout, null, false);
        headViewHeight = PhoneUtil.dipTopx(context, headViewHeight);
    }

    /**
     * 初始化footerview
     */
    private LinearLayout getFooterLayout() {
        LinearLayout layout = new LinearLayout(context);
        // Outer layout with a 1 dp divider on top and a centred progress bar and label below.
        layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 0));
        layout.setBackgroundResource(R.color.blue_top);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout lineLayout = new LinearLayout(context);
        lineLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, PhoneUtil
                .dipTopx(context, 1f)));
        lineLayout.setBackgroundColor(this.getCacheColorHint());
        layout.addView(lineLayout);

        LinearLayout footer = new LinearLayout(context);
        footer.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));
        footer.setPadding(0, PhoneUtil.dipTopx(context, 10),
                0, PhoneUtil.dipTopx(context, 10));
        footer.setGravity(Gravity.CENTER);
        footer.setOrientation(LinearLayout.HORIZONTAL);

        footerProgressBar = new ProgressBar(context);
        footerProgressBar.setLayoutParams(new LayoutParams(PhoneUtil
                .dipTopx(context, 20), PhoneUtil.dipTopx(context, 20)));
        footerProgressBar.setProgressDrawable(getResources().getDrawable(android.R.drawable.progress_horizontal));
        footerProgressBar.setVisibility(View.GONE);
        footer.addView(footerProgressBar);

        footerTextView = new TextView(context);
        footerTextView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        footerTextView.setText("加载更多");
        footer.addView(footerTextView);

        layout.addView(footer);
        // Measures the footer up front so its size is known before it first goes through list
        // layout.
        measureView(layout);

        // A tap starts a bottom load only when the list has items and no bottom load is running;
        // closeFooter re-enables it.
        layout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // 点击底部，加载更多
                if (!getAdapter().isEmpty()
                        && footViewState == DListViewState.LV_NORMAL) {
                    footerTextView.setText("正在刷新");
                    footViewState = DListViewState.LV_LOADING;
                    footerProgressBar.setVisibility(View.VISIBLE);
                    if (handler != null)
                        handler.downRefresh();
                }
            }
        });
        return layout;
    }

    /**
     * 执行测量
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A height of 0 or less (here the 0 from the outer params) is not an exact size, so the
        // height is measured unspecified, to fit the content.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 在DownAction时
     */
    void doActionDown(MotionEvent event) {
        // 仅在ACTION_DOWN中允许获取一次当前滑动的纵坐标
        if (!getAdapter().isEmpty()) {
            // startY is taken on every down, but isRecord is armed only when the first item shows.
            startY = (int) event.getY();
            if (!isRecord && firstItemIndex == true) {
                isRecord = true;
            }
        }
    }

    /**
     * 在MoveAction时
     */
    void doActionMove(MotionEvent event) {
        if (!getAdapter().isEmpty()) {
            moveY = (int) event.getY();
            // Upward moves leave the pull untouched; the up handler deals with swipe-to-load.
            if (moveY - startY < 0)// 如果获取的当前移动距离小于0直接返回
                return;
            // A drag that began lower in the list resets its origin once the top comes into view,
            // so the pull is measured from that point.
            if (!isRecord && firstItemIndex == true) {// firstItemIndex == true表示第一项可见
                startY = (int) event.getY();
                isRecord = true;
            }
            // 向下滑动的偏移量
            int offset = (moveY - startY) / RATIO;
            // A running refresh ignores further pulls until closeHeader sets NORMAL.
            if (isRecord == true && listViewState != DListViewState.LV_LOADING) {
                // 向下滑动
                switch (listViewState) {
                    case LV_NORMAL:
                        long flatPostion = getExpandableListPosition(getFirstVisiblePosition());
                        int groupPos = ExpandableListView.getPackedPositionGroup(flatPostion);
                        View firstView = getChildAt(0);
                        int bottom = firstView.getBottom();
                        // Pull starts only when group 0 is first and its row's top edge sits at 0,
                        // i.e. the list is fully at the top.
                        if (groupPos == 0 && bottom == firstView.getHeight() && offset > 0) {
                            headerLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                    LayoutParams.FILL_PARENT, offset));
                            listViewState = DListViewState.LV_PULL_REFRESH;
                        }
                        break;
                    case LV_PULL_REFRESH:
                        // Pins the list to the top while the header grows, and shows the pull
                        // prompt with the current time.
                        isScroller = false;
                        setSelection(0);
                        headerTextView.setText("下拉手指刷新");
                        //设置刷新的日期
                        headerTextView_date.setText(DateUtils.getYYYYMMDDHHMMSS(DateUtils.getNow()));
                        headerLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                LayoutParams.FILL_PARENT, offset));
                        // Past headViewHeight the prompt switches to release, which is what makes
                        // the up handler start a refresh.
                        if (offset < 0) {
                            isScroller = false;
                            listViewState = DListViewState.LV_NORMAL;
                        } else if (offset > headViewHeight) {
                            listViewState = DListViewState.LV_RELEASE_REFRESH;
                        }
                        break;
                    case LV_RELEASE_REFRESH:
                        // Dragging back within headViewHeight returns to the pull state, so
                        // releasing there cancels.
                        setSelection(0);
                        headerTextView.setText("松开手指刷新");
                        headerLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                LayoutParams.FILL_PARENT, offset));
                        if (offset >= 0 && offset <= headViewHeight) {
                            listViewState = DListViewState.LV_PULL_REFRESH;
                        } else if (offset < 0) {
                            listViewState = DListViewState.LV_NORMAL;
                        }
                        break;
                }
            }
        }
    }

    /**
     * 在UpAction时
     */
    public void doActionUp(MotionEvent event) {
        if (!getAdapter().isEmpty()) {
            // Worked example: startY 500, up at 380 and headViewHeight 100 give -120 < -100, so
            // with the last item shown this starts a bottom load.
            if ((int) event.getY() - startY < -headViewHeight
                    && getLastVisiblePosition() >= getCount() - 1) {
                if (!getAdapter().isEmpty()
                        && footViewState == DListViewState.LV_NORMAL) {
                    footerTextView.setText("正在刷新");
                    footViewState = DListViewState.LV_LOADING;
                    footerProgressBar.setVisibility(View.VISIBLE);
                    if (handler != null)
                        handler.downRefresh();
                }
            } else {
                // Any other release ends pull tracking.
                isRecord = false;
                isScroller = true;
                if (firstItemIndex == true
                        && listViewState != DListViewState.LV_LOADING) {
                    switch (listViewState) {
                        case LV_NORMAL:
                            break;
                        case LV_PULL_REFRESH:
                            // Released before the threshold: the header collapses and no refresh
                            // fires.
                            headerLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                    LayoutParams.FILL_PARENT, 0));
                            listViewState = DListViewState.LV_NORMAL;
                            break;
                        case LV_RELEASE_REFRESH:
                            // Header stays open at headViewHeight and the state stays LOADING
                            // until closeHeader, which also keeps touches consumed by the height
                            // check in onTouchEvent.
                            headerLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                    LayoutParams.FILL_PARENT, headViewHeight));
                            listViewState = DListViewState.LV_LOADING;
                            headerTextView.setText("正在刷新");
                            headerProgressBar.setVisibility(View.VISIBLE);
                            if (handler != null) {
                                handler.upRefresh();
                            }
                            break;
                    }

                }
            }
        }
    }

    /**
     * 关闭头布局
     */
    public void closeHeader() {
        // Resetting to NORMAL lets the next pull start; collapsing the height ends the touch
        // blocking in onTouchEvent.
        listViewState = DListViewState.LV_NORMAL;
        headerProgressBar.setVisibility(View.GONE);
        headerLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, 0));
        setSelection(0);
    }

    /**
     * 关闭底部布局
     */
    public void closeFooter() {
        // Scrolls to the last position so newly appended rows come into view, then allows the next
        // bottom load.
        setSelection(getCount());
        footerTextView.setText("加载更多");
        footerProgressBar.setVisibility(View.GONE);
        footViewState = DListViewState.LV_NORMAL;
    }

    /**
     * upRefresh fires on a released top pull, downRefresh on a footer tap or an upward swipe at
     * the end; each must be answered with closeHeader or closeFooter.
     */
    public interface Handler {
        void upRefresh();

        void downRefresh();
    }

    /**
     * 使用固定HeaderView的Adapter必须实现的接口
     * getRefreshHeaderState判断是否显示HeaderView（PINNED_HEADER_GONE隐藏、PINNED_HEADER_VISIBLE可见、PINNED_HEADER_PUSHED_UP推动上去）
     */
    public interface RefreshHeaderAdapter {
        /**
         * Values returned by getRefreshHeaderState and switched on in configureHeaderView; any
         * other value leaves the header as it is.
         */
        int PINNED_HEADER_GONE = 0;  //HeaderView为隐藏的状态
        int PINNED_HEADER_VISIBLE = 1;//HeaderView可视  当为此状态的时候 使list的第一个视图为HeaderView
        int PINNED_HEADER_PUSHED_UP = 2;//订立HeaderViewj为推动上去的状态需要更新HeaderView的位置

        //得到header状态e参数 firstVisibleGroupPos 一组可视的第一项
        int getRefreshHeaderState(int firstVisibleGroupPos, int firstVisibleChildPos);

        //配置此header的布局
        void configureRefreshHeader(View view, int firstVisibleGroupPos, int firstVisibleChildPos, int alpha);

        //在你的adapter中维护一份group的点击状态标记 当执行控件的 group的点击监听时有用
        //展开时设置为1 收拢时设置为0
        void setGroupClickStatus(int groupPosition, int status);

        /**
         * Read by both group-click paths to decide whether to expand or collapse; they expect 0 or
         * 1.
         */
        int getGroupClickStatus(int groupPosition);
    }

}
