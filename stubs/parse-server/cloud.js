// Stand-in for the GarveTia cloud functions; errors carry the app's code as JSON (see ExceptionHandler).
const fail = (code) => new Parse.Error(Parse.Error.SCRIPT_FAILED, JSON.stringify({ code }));
const get = (className, id) => new Parse.Query(className).get(id, { useMasterKey: true }).catch(() => null);
let cardProcessorApproves = false; // the billing service declines unless a test approves

// Place.deliveryFees: { zipCodePrefix: fee }; the longest matching prefix wins
Parse.Cloud.define('getDeliveryFee', async ({ params }) => {
    const address = await get('Address', params.addressId);
    if (!address) throw fail(501);
    const place = await get('Place', params.placeId);
    const fees = (place && place.get('deliveryEnabled') && place.get('deliveryFees')) || {};
    const zip = (address.get('zipCode') || '').replace(/\D/g, '');
    const prefix = Object.keys(fees).filter((p) => zip.startsWith(p)).sort((a, b) => b.length - a.length)[0];
    if (prefix === undefined) throw fail(502);
    return fees[prefix];
});

Parse.Cloud.define('validateCoupon', async ({ params, user }) => {
    const code = String(params.couponCode).trim().toUpperCase();
    const coupon = await new Parse.Query('Coupon').equalTo('code', code).first({ useMasterKey: true });
    if (!coupon || (coupon.get('expiration') && coupon.get('expiration') < new Date())) throw fail(301);
    if (coupon.get('usesLeft') !== undefined && coupon.get('usesLeft') <= 0) throw fail(302);
    const ids = (key) => (coupon.get(key) || []).map((o) => o.id);
    if (coupon.has('places') && !ids('places').includes(params.placeId)) throw fail(303);
    if (coupon.has('users') && !(user && ids('users').includes(user.id))) throw fail(304);
    return coupon;
});

Parse.Cloud.define('addCreditCard', async ({ params, user }) => {
    const card = new Parse.Object('CreditCard', {
        brand: params.brand, lastDigits: String(params.number).slice(-4), holder: params.holder,
    });
    card.setACL(new Parse.ACL(user));
    await card.save(null, { useMasterKey: true });
    user.add('creditCards', card);
    await user.save(null, { useMasterKey: true });
    return card;
}, { requireUser: true });

Parse.Cloud.define('payCart', async ({ params }) => {
    const cart = await get('Cart', params.cartId);
    if (!cart || !cart.get('creditCard') || !cardProcessorApproves) {
        throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'Payment declined');
    }
    cart.set('paid', true);
    await cart.save(null, { useMasterKey: true });
}, { requireUser: true });

Parse.Cloud.define('setCardProcessorApproves', ({ params }) => {
    cardProcessorApproves = params.approves === true;
    return cardProcessorApproves;
}, { requireMaster: true });

// A new order (Cart, status open): every item's MenuItem enabled (704); a delivery's items' subtotal at least the
// place's minDeliveryOrder (803)
Parse.Cloud.beforeSave('Cart', async ({ object, original }) => {
    if (original || object.get('status') !== 'open') return;
    const items = await Parse.Object.fetchAllWithInclude(object.get('cartItems') || [], ['menuItem'], { useMasterKey: true });
    if (items.some((item) => !(item.get('menuItem') && item.get('menuItem').get('enabled')))) throw fail(704);
    const subtotal = items.reduce((sum, item) => sum + (item.get('total') ?? item.get('price') ?? 0), 0);
    const place = object.get('address') && await get('Place', object.get('place').id);
    if (place && subtotal < (place.get('minDeliveryOrder') || 0)) throw fail(803);
});

// An order with a loyalty reward uses up the program's triggerNumStamps of the user's valid stamps, first to expire first
Parse.Cloud.afterSave('Cart', async ({ object, original }) => {
    if (original || !((object.get('prizes') || []).length || object.get('prizeDiscount') > 0)) return;
    const label = object.get('label');
    const program = await new Parse.Query('LoyaltyProgram').equalTo('label', label).equalTo('enabled', true).first({ useMasterKey: true });
    if (!program) return;
    const stamps = await new Parse.Query('LoyaltyStamp').equalTo('user', object.get('user')).equalTo('label', label)
        .equalTo('used', false).greaterThan('expiration', new Date()).ascending('expiration')
        .limit(program.get('triggerNumStamps')).find({ useMasterKey: true });
    stamps.forEach((stamp) => stamp.set('used', true));
    await Parse.Object.saveAll(stamps, { useMasterKey: true });
});
