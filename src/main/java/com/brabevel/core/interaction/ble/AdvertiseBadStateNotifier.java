package com.brabevel.core.interaction.ble;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

@Metadata(
   d1 = "\0\u000e\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\u0010\u0005\u001a\u00020\u00022\u0006\u0010\u0001\u001a\u00020\0H\n\u00a2\u0006\u0004\b\u0003\u0010\u0004",
   d2 = {"Lcom/brabevel/core/interaction/ble/BluetoothSanityCoordinator$Listener;", "it", "Ld/w;", "invoke", "(Lcom/brabevel/core/interaction/ble/BluetoothSanityCoordinator$Listener;)V", "<anonymous>"},
   mv = {1, 4, 0}
)
public final class AdvertiseBadStateNotifier extends Lambda implements Function1 {
   public static final AdvertiseBadStateNotifier INSTANCE = new AdvertiseBadStateNotifier();

   public AdvertiseBadStateNotifier() {
      super(1);
   }

   public final void notifyListener(BluetoothSanityCoordinator.Listener it) {
      Intrinsics.checkNotNullParameter(it, "it");
      it.onBluetoothEnteredBadState();
   }

   @Override
   public Object invoke(Object listener) {
      this.notifyListener((BluetoothSanityCoordinator.Listener)listener);
      return Unit.INSTANCE;
   }
}
