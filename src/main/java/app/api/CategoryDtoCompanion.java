/*
 * Returns the shared CategoryDtoSerializer instance as the KSerializer for CategoryDto.
 */
package app.api;

import com.fenrotix.game.data.CategoryDto;

import kotlinx.serialization.KSerializer;

public final class CategoryDtoCompanion {
    public final KSerializer<CategoryDto> serializer() {
        return CategoryDtoSerializer.INSTANCE;
    }
}
