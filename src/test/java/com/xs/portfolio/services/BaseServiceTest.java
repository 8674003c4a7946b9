/*
 * Checks how BaseService.buildParams flattens an object into a map of string form params. A
 * Paginator gives its page fields under their own names. A bean gives each non-null field by name,
 * with list elements keyed as name[index].field.
 */
package com.xs.portfolio.services;

import com.xs.portfolio.AppRunner;
import com.xs.portfolio.bean.ThemeDTO;
import com.xs.portfolio.bean.UserProfileDTO;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** How the services turn a bean, a paginator and a list into form params. */
@RunWith(AppRunner.class)
public class BaseServiceTest {

    private final BaseService service = new BaseService() {
    };

    @Test
    public void paginatorGivesPageParams() {
        Paginator paginator = new Paginator();
        paginator.setPageIndex(3);
        paginator.setSort("top");
        paginator.setDir("desc");
        Map<String, String> params = service.buildParams(paginator);
        assertEquals("3", params.get("pageIndex"));
        // The page size is never set above, so 20 is what the Paginator or buildParams supplies on
        // its own.
        assertEquals("20", params.get("pageSize"));
        assertEquals("top", params.get("sort"));
        assertEquals("desc", params.get("dir"));
    }

    @Test
    public void beanFieldsAndListItemsAreIndexedAndNullsLeftOut() {
        ThemeDTO first = new ThemeDTO();
        first.setId(4);
        first.setTheme("新能源");
        ThemeDTO second = new ThemeDTO();
        second.setId(9);
        second.setTheme("医药");
        UserProfileDTO profile = new UserProfileDTO();
        profile.setUserId(7L);
        profile.setIntro("价值投资");
        profile.setThemes(Arrays.asList(first, null, second));
        Map<String, String> params = service.buildParams(profile);
        assertEquals("7", params.get("userId"));
        assertEquals("价值投资", params.get("intro"));
        // The null element is dropped and the ones after it renumbered: second is read back at
        // index 1, and nothing is keyed at index 2.
        assertEquals("4", params.get("themes[0].id"));
        assertEquals("医药", params.get("themes[1].theme"));
        assertFalse(params.containsKey("themes[2].id"));
        // nickName was never set, and a null field yields no key at all rather than an empty
        // value.
        assertFalse(params.containsKey("nickName"));
    }
}
