// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks (the game can't be had here).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Containers;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The vanilla blocks the mod and its tests use, registered as minecraft:<name> when this class loads. */
public class Blocks {
    /**
     * In this stub, AIR is a plain block with an empty shape; in the game it is an AirBlock.
     */
    public static final Block AIR = register("air", shaped(Properties.of(), Shapes.empty()));
    public static final Block STONE = register("stone", new Block(Properties.of()));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.of()));
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(Properties.of()));
    public static final Block BOOKSHELF = register("bookshelf", new Block(Properties.of()));
    public static final Block SEA_LANTERN = register("sea_lantern", new Block(Properties.of().lightLevel(s -> 15)));
    public static final Block LANTERN = register("lantern", lantern(15));
    public static final Block SOUL_LANTERN = register("soul_lantern", lantern(10));
    public static final Block FLOWER_POT = register("flower_pot", shaped(Properties.of(), Block.box(5, 0, 5, 11, 6, 11)));
    public static final Block DECORATED_POT = register("decorated_pot", shaped(Properties.of(), Block.box(1, 0, 1, 15, 16, 15)));
    public static final Block RED_CARPET = register("red_carpet", shaped(Properties.of(), Block.box(0, 0, 0, 16, 1, 16)));
    /**
     * This pane keeps one post shape whatever its neighbours are; in the game a pane grows arms
     * towards the blocks it joins.
     */
    public static final Block GLASS_PANE = register("glass_pane", shaped(Properties.of(), Block.box(7, 0, 7, 9, 16, 9)));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(Properties.of()));
    public static final Block OAK_STAIRS = register("oak_stairs", new StairBlock(Properties.of()));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of()));
    public static final Block BARREL = register("barrel", container(BarrelBlockEntity::new));
    public static final Block DISPENSER = register("dispenser", container(DispenserBlockEntity::new));
    public static final Block HOPPER = register("hopper", new HopperBlock(Properties.of()));

    private static Block lantern(int light) {
        // Here the whole lantern is one box and has no hanging state; the game's lantern has a
        // narrower top and can hang.
        return shaped(Properties.of().lightLevel(s -> light), Block.box(5, 0, 5, 11, 9, 11));
    }

    /** A plain block with one fixed shape, as pots, carpets, lanterns and panes have. */
    private static Block shaped(Properties properties, VoxelShape shape) {
        return new Block(properties) {
            @Override
            protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
                return shape;
            }
        };
    }

    /** A block whose container block entity drops its contents when the block goes, as barrels and dispensers. */
    private static Block container(BlockEntityType.BlockEntitySupplier<?> factory) {
        // These blocks carry no state properties, while the game's barrel and dispenser both have
        // FACING.
        class ContainerBlock extends Block implements EntityBlock {
            ContainerBlock() {
                super(Properties.of());
            }

            @Override
            public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
                return factory.create(pos, state);
            }

            @Override
            protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
                Containers.dropContentsOnDestroy(state, newState, level, pos);
            }
        }
        return new ContainerBlock();
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
