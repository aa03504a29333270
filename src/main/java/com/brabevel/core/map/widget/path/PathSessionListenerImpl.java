package com.brabevel.core.map.widget.path;

import com.brabevel.core.util.NamedExecutor;
import com.brabevel.core.util.TextBuilders;
import com.brabevel.core.util.AsyncDispatch;

import com.brabevel.core.nativecore.wrappers.Plog;
import com.brabevel.core.pathfinding.model.Path;
import com.brabevel.core.pathfinding.session.PathSession;
import com.brabevel.core.pathfinding.session.PathSessionListener;
import com.brabevel.core.pathfinding.session.PathSessionState;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements the [PathSessionListener] interface and forwards the events of a [PathSession]
 * to a [PathUpdateListener] as [PathUpdate]s.
 */
public final class PathSessionListenerImpl implements PathSessionListener {

  public static final Companion Companion = new Companion(null);
  private static final AtomicInteger counter = new AtomicInteger();
  private final WeakReference<PathUpdateListener> pathUpdateListener;
  private final String id;
  private final NamedExecutor executor;

  /**
   * @param pathUpdateListener Provides client the ability to know the results of path update events
   * @param executor Used to execute the side effects of async callbacks
   */
  public PathSessionListenerImpl(PathUpdateListener pathUpdateListener, NamedExecutor executor) {
    super();
    Intrinsics.checkNotNullParameter(pathUpdateListener, "pathUpdateListener");
    Intrinsics.checkNotNullParameter((Object) executor, "executor");
    this.executor = executor;
    this.pathUpdateListener = new WeakReference<>(pathUpdateListener);
    this.id = TextBuilders.newBuilder("PATH-").append(counter.incrementAndGet()).toString();
  }

  public final String getId() {
    return this.id;
  }

  @Override
  public void onPathSessionCalculatedPath(PathSession pathSession, Path calculatedPath) {
    Intrinsics.checkNotNullParameter(pathSession, "pathSession");
    Intrinsics.checkNotNullParameter(calculatedPath, "calculatedPath");
    PathUpdateListener listener = this.pathUpdateListener.get();
    if (listener != null) {
      listener.onPathUpdated(new PathUpdate.PathUpdated(calculatedPath), this.id);
    }
  }

  @Override
  public void onPathSessionUpdatedState(PathSession pathSession, PathSessionState sessionState) {
    Intrinsics.checkNotNullParameter(pathSession, "pathSession");
    Intrinsics.checkNotNullParameter(sessionState, "sessionState");
    AsyncDispatch.runOn(this.executor, new PathSessionListenerImpl.SessionStateTask(sessionState, pathSession));
  }

  /**
   * Gives access to the counter used to build the listener ids.
   */
  public static final class Companion {

    private Companion() {
      super();
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    public final AtomicInteger getCounter() {
      return PathSessionListenerImpl.counter;
    }

  }

  /**
   * @param sessionState The session state for call back handling
   * @param pathSession The session which made the callback and whose state must be evaluated
   */
  @Metadata(
          d1 = {"\u0000\b\n\u0002\u0018\u0002\n\u0002\b\u0003\u0010\u0003\u001a\u00020\u0000H\n\u00a2\u0006\u0004\b\u0001\u0010\u0002"},
          d2 = {"Ld/w;", "invoke", "()V", "<anonymous>"},
          mv = {1, 4, 0}
  )
  final class SessionStateTask extends Lambda implements Function0 {

    private final PathSessionState sessionState;
    private final PathSession pathSession;

    SessionStateTask(PathSessionState sessionState, PathSession pathSession) {
      super(0);
      this.sessionState = sessionState;
      this.pathSession = pathSession;
    }

    public Object invoke() {
      this.handleState();
      return Unit.INSTANCE;
    }

    public final void handleState() {
      PathUpdateListener listener;
      // stays null when no listener received the update, so that the warning gets logged
      Unit delivered = null;
      switch (this.sessionState) {
        case Init:
          listener = PathSessionListenerImpl.this.pathUpdateListener.get();
          if (listener != null) {
            listener.onPathUpdated(new PathUpdate.PathSessionStarted(this.pathSession), PathSessionListenerImpl.this.getId());
          }
          break;
        case Active: {
          Path currentPath = this.pathSession.getCurrentPath();
          if (currentPath != null) {
            listener = PathSessionListenerImpl.this.pathUpdateListener.get();
            if (listener != null) {
              listener.onPathUpdated(new PathUpdate.PathUpdated(currentPath), PathSessionListenerImpl.this.getId());
              delivered = Unit.INSTANCE;
            }
          }
          AsyncDispatch.runIfNull(delivered, () -> {
            Plog.w("Path session is active but, path is not available");
            return Unit.INSTANCE;
          });
          break;
        }
        case Faded: {
          Path currentPath = this.pathSession.getCurrentPath();
          if (currentPath != null) {
            currentPath.setSuspended(true);
            listener = PathSessionListenerImpl.this.pathUpdateListener.get();
            if (listener != null) {
              listener.onPathUpdated(new PathUpdate.PathUpdated(currentPath), PathSessionListenerImpl.this.getId());
              delivered = Unit.INSTANCE;
            }
          }
          AsyncDispatch.runIfNull(delivered, () -> {
            Plog.w(TextBuilders.newBuilder("Path session is in ").append(PathSessionState.Faded)
                    .append(" state but currentPath for the session is not available").toString());
            return Unit.INSTANCE;
          });
          break;
        }
        case Arrived:
          listener = PathSessionListenerImpl.this.pathUpdateListener.get();
          if (listener != null) {
            listener.onPathUpdated(new PathUpdate.DestinationReached(this.pathSession.getDestination()), PathSessionListenerImpl.this.getId());
          }
          break;
        case Aborted:
          listener = PathSessionListenerImpl.this.pathUpdateListener.get();
          if (listener != null) {
            listener.onPathUpdated(PathUpdate.PathAborted.INSTANCE, PathSessionListenerImpl.this.getId());
          }
          break;
        case Failed: {
          String failureMessage = this.pathSession.getFailureMessage();
          if (failureMessage != null) {
            listener = PathSessionListenerImpl.this.pathUpdateListener.get();
            if (listener != null) {
              listener.onPathUpdated(new PathUpdate.PathFailed(failureMessage), PathSessionListenerImpl.this.getId());
              delivered = Unit.INSTANCE;
            }
          }
          AsyncDispatch.runIfNull(delivered, () -> {
            Plog.w(TextBuilders.newBuilder("Path session in in ").append(PathSessionState.Failed)
                    .append(" state, but no failure message is not available").toString());
            return Unit.INSTANCE;
          });
          break;
        }
        default:
          break;
      }
    }

  }

}
