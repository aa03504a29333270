/*
 * Shows the first upcoming path direction as a text line and an icon, and forwards user actions
 * and visibility changes to listeners as events through the inherited advertiser. Taps on the
 * whole root report CLICK, and the cancel button reports CANCEL. The show, hide and toggle methods
 * share the visibility, the last requested animation state and the enabled flag. They change
 * visibility only when these allow it, so a repeated show or hide does not report DISPLAYED or
 * DISMISSED again. While the component is disabled, show does nothing, so the header stays hidden
 * until it is enabled again.
 */
package com.brabevel.core.map.widget.route;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabevel.core.util.TextBuilders;

import com.brabevel.core.R;
import com.brabevel.core.map.interfaces.MapComponentView;
import com.brabevel.core.map.ui.PointrViewAnimationState;
import com.brabevel.core.map.widget.PTRFrameLayout;
import com.brabevel.core.pathfinding.model.PathDirection;

import java.util.List;

/**
 * The UI view used to display the current turn by turn state of the [PathSession].
 *
 * This can be set visible or gone.
 */
public class RouteHeaderView extends PTRFrameLayout<RouteHeaderView.Listener> implements MapComponentView {
  /**
   * Holds the last requested transition. Starting as UNDEFINED means the first show or hide is not
   * blocked by it.
   */
  private PointrViewAnimationState viewAnimationState;
  private boolean isComponentEnabled;
  private final TextView currentDirectionTextView;
  private final ImageView currentDirectionImageView;

  public RouteHeaderView(Context context) {
    this(context, null);
  }

  public RouteHeaderView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RouteHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
    // The root view is set up by the superclass from this layout, so the click listeners and child
    // lookups below must come after this call.
    super(context, R.layout.view_navigation_header, attrs, defStyleAttr);
    viewAnimationState = PointrViewAnimationState.UNDEFINED;
    isComponentEnabled = true;
    this.root.setOnClickListener((OnClickListener)(new OnClickListener() {

      @Override
      public final void onClick(View v) {
        advertiseEvent(Event.CLICK);
      }

    }));
    root.findViewById(R.id.cancelNavigationButton).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        advertiseEvent(Event.CANCEL);

      }
    });
    currentDirectionTextView = root.findViewById(R.id.currentDirectionTextView);
    currentDirectionImageView = root.findViewById(R.id.current_direction_icon);
  }

  /**
   * Used to advertise the event to the listeners.
   * Please refer to [RouteHeaderView.Listener] for additional information.
   */
  private void advertiseEvent(RouteHeaderView.Event event) {
    advertiserImpl.advertise(new AdvertiseEventAction(this, event));
  }

  public void hide() {
    // Hides only a visible view that is not already hiding, so calling it twice reports DISMISSED
    // only once.
    if (getVisibility() == View.VISIBLE && viewAnimationState != PointrViewAnimationState.ANIM_STATE_HIDING) {
      viewAnimationState = PointrViewAnimationState.ANIM_STATE_HIDING;
      setVisibility(View.GONE);
      advertiseEvent(Event.DISMISSED);
    }
  }

  @Override
  public void setComponentEnabled(boolean isComponentEnabled) {
    // Acts only on a real change. The flag is stored before show is called because show refuses to
    // run while the flag is false.
    if (this.isComponentEnabled != isComponentEnabled) {
      this.isComponentEnabled = isComponentEnabled;
      if (isComponentEnabled) {
        show();
      } else {
        hide();
      }
    }
  }

  public void show() {
    // All three checks must pass: the component is enabled, the view is not visible yet, and a
    // show is not already in progress.
    if (isComponentEnabled && getVisibility() != View.VISIBLE && viewAnimationState != PointrViewAnimationState.ANIM_STATE_SHOWING) {
      viewAnimationState = PointrViewAnimationState.ANIM_STATE_SHOWING;
      setVisibility(View.VISIBLE);
      advertiseEvent(Event.DISPLAYED);
    }
  }

  @Override
  public void toggleVisibility() {
    // A pending show counts as visible, so a toggle right after show hides the view instead of
    // trying to show it again.
    if (getVisibility() == View.VISIBLE || viewAnimationState == PointrViewAnimationState.ANIM_STATE_SHOWING) {
      hide();
    } else {
      show();
    }
  }

  /**
   * @param directions the upcoming directions; only the first one is shown
   * */
  public void updateNextDirection(List<PathDirection> directions) {
    // With an empty list, the previous text and icon stay as they are.
    if (!directions.isEmpty()){
      final PathDirection oldPath = directions.get(0);
      String pathString = oldPath.getMessage();
      // A distance of exactly zero adds no second line. Otherwise the distance is rounded up
      // before it is appended, so 12.3 meters is passed as 13 with the prefix "\nin " and the
      // suffix " meters".
      String distance = oldPath.getDistanceInMeters() == 0.0F ? "": TextBuilders.appendDistance(TextBuilders.newBuilder("\nin "), (int) Math.ceil(oldPath.getDistanceInMeters()), " meters");
      String whole = pathString+distance;
      this.currentDirectionTextView.setText(whole);
      int imageResourceId = DirectionIconMapper.map(oldPath.getDirectionType());
      this.currentDirectionImageView.setImageResource(imageResourceId);

    }

  }

  /**
   * All current event types that this view can send to its listeners.
   */
  public enum Event {
    CLICK,
    CANCEL,
    DISPLAYED,
    DISMISSED;


    private Event() {
    }
  }

  /**
   * Implement this interface if you wish to have [RouteHeaderView.Event]s shared with you.
   */
  public interface Listener {
    void onTurnByTurnHeaderViewEvent(RouteHeaderView view, RouteHeaderView.Event event);
  }
}
