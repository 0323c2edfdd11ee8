package com.obnerel.tycoonretail.store.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.obnerel.tycoonretail.store.StockRoom;
import com.obnerel.tycoonretail.store.StockRoomSignBlock;
import com.obnerel.tycoonretail.store.StockRoomSignBlockEntity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Draws the two report lines directly on the stock-room sign: the room's value or status, and the
 * refill state.
 */
public class StockRoomSignRenderer implements BlockEntityRenderer<StockRoomSignBlockEntity> {
  // Board geometry in block pixels for the standing and wall variants.
  static final float STAND_BOARD_Y = 4f;
  static final float WALL_BOARD_Y = 3f;
  static final float STAND_FRONT_Z = 7f;
  static final float WALL_FRONT_Z = 14f;
  static final float TEXT_HEIGHT = 6f;
  static final float TEXT_WIDTH = 12f;

  /**
   * Upper bound on block units per font pixel. Text up to 60 font pixels wide uses this scale
   * (60/80 = 0.75 block = TEXT_WIDTH). Wider text shrinks to fit.
   */
  private static final float SCALE = 1f / 80f;
  private static final int INK = 0x283840;
  private static final int ON = 0x146872;
  private static final int OFF = 0x8A3224;

  private final Font font;

  public StockRoomSignRenderer(BlockEntityRendererProvider.Context context) {
    this.font = context.getFont();
  }

  @Override
  public void render(StockRoomSignBlockEntity sign, float partialTick, PoseStack pose,
      MultiBufferSource buffers, int light, int overlay) {
    BlockState state = sign.getBlockState();
    boolean wall = state.getValue(StockRoomSignBlock.WALL);
    float yaw = state.getValue(StockRoomSignBlock.FACING).toYRot();
    float front = wall ? WALL_FRONT_Z : STAND_FRONT_Z;
    // Top of the text area in blocks. Standing: (4+6)/16 = 0.625; wall: (3+6)/16 = 0.5625.
    float top = ((wall ? WALL_BOARD_Y : STAND_BOARD_Y) + TEXT_HEIGHT) / 16f;

    // Only a room with OK status shows its total; otherwise the status itself is shown.
    Component first = sign.status() == StockRoom.Status.OK
        ? GuiText.compact(sign.value())
        : Component.translatable("tycoonretail.stockroom.sign." + sign.status().key());
    // Second line shows whether automatic refilling is on.
    Component second = Component.translatable(sign.refill()
        ? "tycoonretail.stockroom.sign.refill_on"
        : "tycoonretail.stockroom.sign.refill_off");

    pose.pushPose();
    // Rotation happens about the block centre, so every facing shares one layout.
    pose.translate(0.5, 0, 0.5);
    pose.mulPose(Axis.YP.rotationDegrees(-yaw));
    // Sit slightly in front of the board face so the text is not hidden by it.
    pose.translate(0, top, 0.5 - front / 16.0 + 0.002);
    // Offsets are measured downward from the top of the text area, in blocks.
    line(pose, buffers, first, 0.035f, INK, light);
    line(pose, buffers, second, 0.19f, sign.refill() ? ON : OFF, light);
    pose.popPose();
  }

  private void line(PoseStack pose, MultiBufferSource buffers, Component text, float down, int colour, int light) {
    // The floor of 1 avoids dividing by zero when the text is empty.
    int width = Math.max(1, font.width(text));
    float s = Math.min(SCALE, (TEXT_WIDTH / 16f) / width);
    pose.pushPose();
    pose.translate(0, -down, 0);
    // Y is negated because font coordinates grow downward.
    pose.scale(s, -s, s);
    // Half the width to the left centres the line on the board. Polygon offset keeps the text from
    // z-fighting with the board face.
    font.drawInBatch(text, -width / 2f, 0f, colour, false, pose.last().pose(), buffers,
        Font.DisplayMode.POLYGON_OFFSET, 0, light);
    pose.popPose();
  }
}
